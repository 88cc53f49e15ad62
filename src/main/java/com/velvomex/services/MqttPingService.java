/*
 * Runs as a foreground headless JS service that keeps one MQTT connection open, feeds device
 * location to the React Native side, and relays MQTT messages and connection changes as device
 * events through RnMqttModule. onStartCommand reads the RNParams options, starts fused location
 * updates, then calls initMQTT. initMQTT builds or reuses the client held in MyMqttClient and
 * calls connectMQTT. The connectComplete callback then calls onSocketConnected, which subscribes
 * to the topics and starts a 10 s ping loop. Connection state, the connecting flag and the client
 * are shared through MyMqttClient's static members. Every delayed task runs on one static
 * main-looper Handler, and clearAllVariablesAndDisconnect tears all of it down.
 */
package com.velvomex.services;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import com.facebook.react.HeadlessJsTaskService;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velvomex.MainActivity;
import com.velvomex.R;
import com.velvomex.awsutils.AWSIotKeystoreHelper;
import com.velvomex.awsutils.AWSIotSslUtility;
import com.velvomex.eventbus.Events;
import com.velvomex.eventbus.GlobalBus;
import com.velvomex.mqtt.Logger;
import com.velvomex.mqtt.RNMqtt;
import com.velvomex.mqtt.RNParams;
import com.velvomex.mqtt.RnMqttModule;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallbackExtended;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONException;
import org.json.JSONObject;

public class MqttPingService extends HeadlessJsTaskService {


    /**
     * Delay used by resetLocationUpdateRunnable: each completed delivery moves the
     * locationUpdateRunnable deadline 90 s further out.
     */
    private final int LOCATION_NOT_UPDATING_INTERVAL = 1000 * 90; //90 seconds
    /**
     * Also kept in MyMqttClient's static holder, so initMQTT in a later service instance can reuse
     * a live client instead of building a new one.
     */
    public MyMqttClient mqttAndroidClient;
    /**
     * Location frequencies passed to sendPingOnTimeBase. A trip id of "-1" selects the 30 s
     * default; any other trip id selects the 10 s on-trip value.
     */
    private final int DEFAULT_FREQUENCY = 1000 * 30;
    private final int ON_TRIP_DEFAULT_FREQUENCY = 1000 * 10;
    private final int KEEP_ALIVE_INTERVAL = 120;
    /**
     * Delay between pingreq calls in mqttPingRunnable, and the first ping after onSocketConnected.
     */
    private final int PING_INTERVAL = 1000 * 10; //10 seconds
    /**
     * Retry delays for setHandleForMQTTReconnect: 5 s when there is no network or the client could
     * not be built, 30 s after a failed connect or a lost connection. The 30 s value also delays
     * the full service restart in connectionLost.
     */
    private final int MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET = 1000 * 5; //5 seconds
    private final int MQTT_RECONNECT_INTERVAL = 1000 * 30; //30 seconds
    private final int RE = 1000 * 60 * 15; //15 minutes
    private final int BACKGROUND_APP_NO_ACTION_INTERVAL = 1000 * 120; //2 minute
    private final int OUTSIDE_GEOFENCE_INTERVAL = 1000 * 120; //2 minute
    private final String _TAG = MqttPingService.class.getSimpleName();
    private LatLng mLatestCurrentLatLng;
    /**
     * Static, so it outlives a single service instance; onCreate clears whatever an earlier
     * instance left queued on it.
     */
    private static Handler mHandler;
    /**
     * Set on every completed delivery in deliveryComplete.
     */
    private static long lastUpdateLocationTimeStamp;
    private long lastOnlineHoursTimestamp = 0;
    /**
     * Comes from the start intent or from an EventRNParams bus event. While it is null,
     * onStartCommand starts neither location updates nor MQTT.
     */
    RNParams mqttOptions;
    private String tripId = "-1";

    /**
     * Built in initMQTT or read back from a reused client. It is attached to log events and to the
     * events emitted to JS.
     */
    private String clientId;
    /**
     * Gates onEmitSocketEvent; onStartCommand sets it to true on every start.
     */
    private boolean isMQTT = true;
    /**
     * Per-user topic "users/<company>/<user>". While it is empty, trySubscribeServiceAreaTopics
     * subscribes nothing.
     */
    private String mqttTopic = "";
    private MediaPlayer broadCastMediaPlayer;
    private PowerManager.WakeLock wakelock;
    /**
     * Counts completed connects on this instance. connectionLost compares it with 5 to choose
     * between a scheduled reconnect and a full service restart.
     */
    private int reconnectCount = 0;
    private FusedLocationProviderClient fusedLocationProviderClient;
    private List<List<LatLng>> geoFenceList;
    private long outSideGeofenceTimeStamp = 0;
    private Object session;
    /**
     * Service areas wait here until a connected client can subscribe to them. They then move to
     * subscribedServiceAreaIdList, and a failed subscription moves them back.
     */
    private List<String> serviceAreaIdListToSubscribe;
    private List<String> subscribedServiceAreaIdList;

    /**
     * Resets the shared connecting flag so a stale true left by an earlier instance cannot make
     * connectMQTT skip its connect. The static location callback captured the instance that
     * created it, so it is removed and nulled; sendPingOnTimeBase then builds a new one that calls
     * this instance's onLocationChanged.
     */
    @Override
    public void onCreate() {
        Logger.Error("OnStartOnCreate");
        MyMqttClient.setConnecting(false);

        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        } else {
            mHandler.removeCallbacksAndMessages(null);
        }

        fusedLocationProviderClient = Utils.getFusedLocationProviderClient(this);
        if (locationCallback != null) {
            fusedLocationProviderClient.removeLocationUpdates(locationCallback);
            locationCallback = null;
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Gives RnMqttModule a handle on this instance, for calls such as publishMessage and
        // subscribe.
        RnMqttModule.pingService = this;

        if(intent!=null && intent.hasExtra("mqttOptions")) {
            mqttOptions = (RNParams) intent.getSerializableExtra("mqttOptions");
        }

        Logger.Error("OnStartOn Start command");

        sendDataDogEvent("MQTT_SERVICE_STARTED", "Service started", Log.INFO);
        PowerManager mgr = (PowerManager) getSystemService(Context.POWER_SERVICE);
        int WAKE_LOCK_SERVICE_TIME = 10 * 60 * 1000;
        PowerManager.WakeLock wakeLock = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Chat Service");
        wakeLock.acquire(WAKE_LOCK_SERVICE_TIME);
        startForegroundNotification();

        isMQTT = true;
        if (mqttOptions != null) {
            setUpLocationService();
        }
        RnMqttModule.emitDeviceEvent("onStartCommand", Arguments.createMap());

        if(mqttOptions!=null) {
            initMQTT();
        }

        // The isRegistered check matters because EventBus throws when the same subscriber is
        // registered twice, and onStartCommand runs on every start request.
        if (!GlobalBus.getBus().isRegistered(this)) {
            GlobalBus.getBus().register(this);
        }

        wakeLock.release();
        return START_STICKY;
    }

    @SuppressLint("MissingPermission")
    private void setUpLocationService() {

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            stopPingService();
            return;
        }

        // getTripId must be non-null here; "-1" means no trip.
        if (!mqttOptions.getTripId().equals("-1"))
            sendPingOnTimeBase(ON_TRIP_DEFAULT_FREQUENCY);
        else
            sendPingOnTimeBase(DEFAULT_FREQUENCY);

    }

    /**
     * Static and created lazily, so a single callback object is registered with the fused client
     * at a time, across calls and instances.
     */
    private static LocationCallback locationCallback;

    @SuppressLint("MissingPermission")
    private void sendPingOnTimeBase(final int timeInMilli) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                LocationRequest mLocationRequest = LocationRequest.create();
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                mLocationRequest.setInterval(timeInMilli / 8);
                mLocationRequest.setFastestInterval(timeInMilli);

                if (locationCallback == null) {
                    locationCallback = new LocationCallback() {
                        @Override
                        public void onLocationResult(LocationResult locationResult) {
                            onLocationChanged(locationResult.getLastLocation());
                        }
                    };
                }

                fusedLocationProviderClient.setMockMode(false);
                // Removing before requesting means a repeated call, such as a frequency switch
                // from onIncreaseDecreaseLocationUpdates, leaves only the newest request active
                // for the callback.
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                fusedLocationProviderClient.requestLocationUpdates(mLocationRequest, locationCallback, Looper.myLooper());
            }
        });
    }

    /**
     * location must be non-null; getLastLocation filters out null before calling here. The LatLng
     * is cached for onSocketConnected and onRequestLocationUpdate, and the fix goes to JS with its
     * speed and mock flag.
     */
    public void onLocationChanged(Location location) {
        Logger.Error("onLocationChanged : " + location.toString());
        mLatestCurrentLatLng = new LatLng(location.getLatitude(), location.getLongitude());
        WritableMap map = Arguments.createMap();
        map.putDouble("latitude", location.getLatitude());
        map.putDouble("longitude", location.getLongitude());
        map.putDouble("speed", location.getSpeed());
        map.putBoolean("isMock", location.isFromMockProvider());
        RnMqttModule.emitDeviceEvent("onLocationChanged", map);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        final Intent restartService = new Intent(getApplicationContext(), this.getClass());
        restartService.setPackage(getPackageName());
        final PendingIntent restartServicePI = PendingIntent.getService(getApplicationContext(), 1, restartService,
                PendingIntent.FLAG_ONE_SHOT);

        ((AlarmManager) getApplicationContext().getSystemService(Context.ALARM_SERVICE)).set(AlarmManager.ELAPSED_REALTIME,
                SystemClock.elapsedRealtime() + 1000, restartServicePI);

        super.onTaskRemoved(rootIntent);
    }

    /**
     * Stops the ping loop first so no ping fires during teardown. When connected, it publishes a
     * disconnect notice on "disconnect" (live) or "local_disconnect", then closes the client. Both
     * the field and MyMqttClient's holder are nulled, so the next initMQTT builds a fresh client.
     * Every step's exception is caught and printed.
     */
    private void disconnectMQTT() {
        try {

            Logger.Error("clearAllVariablesAndDisconnect 2");

            mHandler.removeCallbacks(mqttPingRunnable);
            if(mqttAndroidClient == null)
                return;

            Logger.Error("clearAllVariablesAndDisconnect 3");
            if (mqttAndroidClient.isConnected()) {
                Logger.Error("clearAllVariablesAndDisconnect 4");
                try {
                    JSONObject object = new JSONObject();
                    String companyId = mqttOptions.getCompanyId();
                    // An empty company id, or the literal text "null", is replaced with
                    // Utils.COMMON_COMPANY_ID.
                    if (TextUtils.isEmpty(companyId) || "null".equals(companyId))
                        companyId = Utils.COMMON_COMPANY_ID;
                    object.put("user_id", mqttOptions.getUserId());
                    object.put("user_type", mqttOptions.getUserType());
                    object.put("company_id", companyId);
                    String serviceType = mqttOptions.getServiceType();
                    if (!TextUtils.isEmpty(serviceType)) {
                        // Strips square brackets from a list-like value, for example "[taxi,food]"
                        // becomes "taxi,food".
                        serviceType = serviceType.replaceAll("\\[", "").replaceAll("]", "");
                    } else {
                        serviceType = "";
                    }
                    object.put("service_type", serviceType);
                    Logger.Error("clearAllVariablesAndDisconnect 5");
                    Map<String, Object> map = new HashMap<>();
                    for (Iterator<String> iter = object.keys(); iter.hasNext(); ) {
                        String key = iter.next();
                        map.put(key, object.optString(key));
                    }
                    Logger.Error("clearAllVariablesAndDisconnect 6");
                    // The disconnect notice is published while still connected, right before the
                    // forced disconnect, and waited for, so it leaves ahead of the socket close.
                    String disconnecttopic = mqttOptions.getLive() ? "disconnect" : "local_disconnect";
                    mqttAndroidClient.publish(disconnecttopic, object.toString().getBytes(), 0, false).waitForCompletion(1000);
                    mqttAndroidClient.disconnectForcibly(0, 5000, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            try {
                // Runs whether or not the client was connected, so a client that never connected
                // is also closed.
                mqttAndroidClient.close(true);
            } catch (Exception e) {
                e.printStackTrace();
            }
            mqttAndroidClient = null;
            MyMqttClient.setMqttAndroidClient(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Clear all Variables And Disconnect From Mqtt Soceket
     */
    private void clearAllVariablesAndDisconnect() {
        synchronized (this) {
            if (GlobalBus.getBus().isRegistered(this)) {
                GlobalBus.getBus().unregister(this);
            }

            Logger.Error("clearAllVariablesAndDisconnect ");
            if (fusedLocationProviderClient != null && locationCallback != null) {
                fusedLocationProviderClient.removeLocationUpdates(locationCallback);
                locationCallback = null;
            }
            Logger.Error("clearAllVariablesAndDisconnect 1");
            disconnectMQTT();

            /* Set Current Connection State to 0 means Its disconnected */
            MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_PENDING);

            if (locationUpdateRunnable != null)
                mHandler.removeCallbacks(locationUpdateRunnable);

            if (socketConnectRunnable != null)
                mHandler.removeCallbacks(socketConnectRunnable);

            if (appInBgNoActionRunnable != null)
                mHandler.removeCallbacks(appInBgNoActionRunnable);

            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onDestroy() {
        Logger.Error("Service On Destroy");
        super.onDestroy();
        clearAllVariablesAndDisconnect();
        sendDataDogEvent("MQTT_SERVICE_DESTROYED", "Service destroyed", Log.INFO);
        RnMqttModule.emitDeviceEvent("onDestroy", Arguments.createMap());
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Subscribe
    public void onConnectivityStateChanges(Events.ConnectivityStateChanges connectivityStateChanges) {

    }


    private Runnable appInBgNoActionRunnable;

    @SuppressLint("MissingPermission")
    public void getLastLocation() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        fusedLocationProviderClient.getLastLocation()
                .addOnSuccessListener(new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        if (location!= null) {
                            onLocationChanged(location);
                        }
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                Log.d("MapDemoActivity", "Error trying to get last GPS location");
                e.printStackTrace();
            }
        });
    }

    /**
     * level is an android.util.Log priority such as Log.INFO. client_id and label are added only
     * when non-empty, so early events before initMQTT carry no client id.
     */
    private void sendDataDogEvent(String event_name, String message, String label, int level) {
        HashMap<String, Object> extraDatas = new HashMap<>();
        extraDatas.put("event_name", event_name);
        extraDatas.put("logger_type", "MQTT");
        if (!TextUtils.isEmpty(clientId))
            extraDatas.put("client_id", clientId);

        if (!TextUtils.isEmpty(label))
            extraDatas.put("label", label);

        Utils.sendDataDogLog(message, extraDatas, level);

    }


    /**
     * Same event without a label.
     */
    private void sendDataDogEvent(String event_name, String message, int level) {
        sendDataDogEvent(event_name, message, null, level);
    }

    /**
     * Removing before posting keeps at most one pending copy, so each call pushes the 90 s
     * deadline back rather than adding a second timer.
     */
    private void resetLocationUpdateRunnable() {
        mHandler.removeCallbacks(locationUpdateRunnable);
        mHandler.postDelayed(locationUpdateRunnable, LOCATION_NOT_UPDATING_INTERVAL);
    }

    private Runnable locationUpdateRunnable = new Runnable() {
        @Override
        public void run() {
        }
    };

    /**
     * Only when the screen is off: a full wake lock with ACQUIRE_CAUSES_WAKEUP turns the screen
     * on, and a partial lock keeps the CPU up. Both are acquired with a 10 s timeout, so they end
     * by themselves.
     */
    private void wakeScreenIfOff() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        if (!powerManager.isScreenOn()) {
            PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.ON_AFTER_RELEASE, "MyLock");
            wakeLock.acquire(10 * 1000L);
            PowerManager.WakeLock wakeLockCpu = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "MyCpuLock");
            wakeLockCpu.acquire(10 * 1000L);
        }
    }


    /**
     * Synchronized together with connectMQTT. The two call each other: connectMQTT calls back here
     * when the client is unusable, and this calls connectMQTT once a client exists. If building
     * fails, the client stays null and the recursion stops.
     */
    private synchronized void initMQTT() {
        // An existing client from MyMqttClient is reused unless it is null, has no comms or has
        // closed comms. Otherwise a new client is built, and only a new client gets the callback
        // set.
        mqttAndroidClient = MyMqttClient.getMqttAndroidClient();
        if (mqttAndroidClient == null || mqttAndroidClient.getClientComms() == null || mqttAndroidClient.getClientComms().isClosed()) {
            try {
                clientId = mqttOptions.getClientId();
                // The user id must be non-null; a null here throws inside the try, is logged, and
                // a rebuild is retried in 5 s.
                String userId = mqttOptions.getUserId().toString();
                if (!TextUtils.isEmpty(userId)) {
                    String companyId = mqttOptions.getCompanyId();
                    long tsLong = System.currentTimeMillis() / 1000;
                    // Seconds since the epoch are appended, so a rebuild at least a second later
                    // gets a different id. For example, user "u1" and company "c9" at second 1000
                    // give "u1_c9_1000".
                    clientId = userId + "_" + companyId + "_" + tsLong;
                } else {
                    clientId = MqttClient.generateClientId();
                }

                Logger.Error("MQTT : " + clientId);
                // A closed client cannot connect again: it is dropped with its callback, so that
                // the new client gets the callback set.
                mqttAndroidClient = null;
                MyMqttClient.setMqttAndroidClient(null);
                mqttAndroidClient = new MyMqttClient(mqttOptions.getUri(), clientId, new MemoryPersistence());
                // Registers the client with the JS module under this id.
                RnMqttModule.addClient(clientId, new RNMqtt(mqttAndroidClient));
                setMQTTCallBack();

            } catch (Exception e) {
                sendDataDogEvent("MQTT_INIT_ERROR", e.getMessage(), Log.ERROR);
                setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET);
                e.printStackTrace();
            }
        }
        // A reused client may belong to an earlier instance, so clientId is read back from it when
        // still empty.
        if (mqttAndroidClient != null) {
            if (TextUtils.isEmpty(clientId)) {
                clientId = mqttAndroidClient.getClientId();
            }
            connectMQTT();
        }
    }

    /**
     * Does nothing when MyMqttClient already reports a callback. A reused client therefore keeps
     * the callback its first instance installed, and that callback calls back into the instance
     * that created it.
     */
    private void setMQTTCallBack() {
        if (mqttAndroidClient != null && MyMqttClient.getMqttCallbackExtended() == null) {
            /* Now we will set the call back we have created */
            MqttCallbackExtended mqttCallBack = new MqttCallbackExtended() {

                @Override
                public void connectComplete(boolean b, final String s) {
                    MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_CONNECTED);
                    Logger.Error("MQTT : Success" + clientId);
                    sendDataDogEvent("MQTT_CONNECTED", "Connected For " + (reconnectCount + 1) + " time.", Log.INFO);
                    Logger.Error("MQTT : Connected For " + (reconnectCount + 1) + " time." + clientId);
                    if (mqttAndroidClient != null)
                        onSocketConnected();
                    reconnectCount++;
                }

                @Override
                public void connectionLost(final Throwable cause) {
                    Logger.Error("MQTT : The Connection was lost.");
                    String msg = convertStackTraceToString(cause);
                    Logger.Error("MQTT : " + msg);

                    if (isConnectedToInternet()) {
                        onSocketDisConnected("MQTT_CONNECTION_LOST", msg);
                        sendDataDogEvent("MQTT_CONNECTION_LOST", msg, Log.ERROR);

                    } else {
                        onSocketDisConnected("MQTT_DISCONNECTED", msg);
                        sendDataDogEvent("MQTT_DISCONNECTED", "Disconnected due to Network with message : " + msg, Log.WARN);
                    }

                    if (reconnectCount >= 5) {

                        if (MyMqttClient.getCurrentConnectionState() != MyMqttClient.CONN_RECONNECTING) {
                            WritableMap params = Arguments.createMap();
                            params.putString("client_id", clientId);
                            RnMqttModule.emitDeviceEvent("mqtt_reconnect", params);
                            MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_RECONNECTING);
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    clearAllVariablesAndDisconnect();
                                    stopPingService();
                                    // A separate Handler is used because the onDestroy that
                                    // follows stopPingService clears every callback on mHandler,
                                    // which would drop a restart posted there. It is created on
                                    // the main thread, because this runnable runs on mHandler's
                                    // main looper.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            Intent serviceIntent = new Intent(MqttPingService.this, MqttPingService.class);
                                            // The current options travel in the intent, so the new
                                            // start has them even though it may be a fresh
                                            // instance.
                                            serviceIntent.putExtra("mqttOptions", mqttOptions);
                                            ContextCompat.startForegroundService(MqttPingService.this, serviceIntent);
                                        }
                                    }, MQTT_RECONNECT_INTERVAL);

                                }
                            });
                        }

                    } else {
                        setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                    }
                }

                @Override
                public void messageArrived(final String topic, final MqttMessage message) throws Exception {
                    Logger.Error("MQTT : " + topic + "," + message.toString());
                    handleMQTTMessage(topic, message);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                    if (token.isComplete()) {
                        Logger.Error("MQTT : delivery successfull");
                        sendDataDogEvent("MQTT_ACK", "Location updated", Log.INFO);
                        lastUpdateLocationTimeStamp = System.currentTimeMillis();
                        resetLocationUpdateRunnable();
                    }
                }
            };
            mqttAndroidClient.setMqttCallback(mqttCallBack);
        }

    }

    /**
     * Clean session is off, so the broker keeps subscriptions and queued QoS 1 messages for the
     * same client id across reconnects. The keep-alive and timeout come from the options. The 10 s
     * maximum reconnect delay applies only when automatic reconnect is enabled there. The will is
     * sent with QoS 1 and is not retained; the broker publishes it when the connection ends
     * without a proper disconnect.
     */
    private MqttConnectOptions getMQTTOptions() {

        MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
        mqttConnectOptions.setAutomaticReconnect(mqttOptions.getAutoReconnect());
        mqttConnectOptions.setCleanSession(false);
        mqttConnectOptions.setMaxReconnectDelay(10000);
        mqttConnectOptions.setKeepAliveInterval(mqttOptions.getKeepAlive());
        mqttConnectOptions.setConnectionTimeout(mqttOptions.getConnectionTimeout());
        mqttConnectOptions.setMaxInflight(1000);

        try {
            // The client certificate keystore is read from the app assets. If loading fails, the
            // error is printed and the options keep their default socket factory.
            KeyStore clientKeyStore = AWSIotKeystoreHelper.getIotKeystore(
                    "aws",
                    getAssets().open("iot-cert.keystore"),
                    "KEYSTORE_PASSWORD"
            );
            if (clientKeyStore != null) {
                mqttConnectOptions.setSocketFactory(AWSIotSslUtility.getSocketFactoryWithKeyStore(clientKeyStore, 8883));
            }
        } catch (IOException | NoSuchAlgorithmException | UnrecoverableKeyException | NoSuchProviderException | KeyStoreException | KeyManagementException e) {
            e.printStackTrace();
        }

        String willObjectString = getWillObject().toString();
        sendDataDogEvent("Setting_Will", willObjectString, Log.INFO);
        Logger.Error("MQTT : Will is " + willObjectString);
        mqttConnectOptions.setWill(mqttOptions.getWilltopic(), willObjectString.getBytes(), 1, false);
        mqttConnectOptions.setMqttVersion(MqttConnectOptions.MQTT_VERSION_3_1_1);
        return mqttConnectOptions;
    }

    /**
     * Carries the same fields as the disconnect notice, but the company id is used as given,
     * without the fallback to Utils.COMMON_COMPANY_ID.
     */
    private JSONObject getWillObject() {
        JSONObject objWill = new JSONObject();
        try {
            String companyId = mqttOptions.getCompanyId();
            objWill.put("user_id", mqttOptions.getUserId());
            objWill.put("user_type", mqttOptions.getUserType());
            objWill.put("company_id", companyId);
            String serviceType = mqttOptions.getServiceType();
            if (!TextUtils.isEmpty(serviceType)) {
                serviceType = serviceType.replaceAll("\\[", "").replaceAll("]", "");
            } else {
                serviceType = "";
            }
            objWill.put("service_type", serviceType);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return objWill;
    }

    /**
     * Created once so that removeCallbacks always matches the instance that was posted.
     */
    private Runnable mqttConnectRunnable;

    /**
     * An interval of 0 falls back to 30000 ms. After posting, the state is set to reconnecting.
     * Later calls only log until some other code changes the state: the connect failure paths set
     * the connecting state before calling here, and connectComplete sets connected.
     */
    private synchronized void setHandleForMQTTReconnect(int intervalMilliSeconds) {

        if (mqttConnectRunnable == null) {
            mqttConnectRunnable = new Runnable() {
                @Override
                public void run() {
                    connectMQTT();
                }
            };
        }

        int currentState = MyMqttClient.getCurrentConnectionState();
        // state 3: a reconnect is already scheduled
        if (currentState != MyMqttClient.CONN_RECONNECTING) {
            mHandler.removeCallbacks(mqttConnectRunnable);
            int interval = intervalMilliSeconds == 0 ? MQTT_RECONNECT_INTERVAL : intervalMilliSeconds;
            Logger.Error("Reconnecting in " + interval + " Milli Seconds");
            mHandler.postDelayed(mqttConnectRunnable, interval);
            sendDataDogEvent("MQTT_RETRY_SET", "Reconnecting in " + (interval / 1000) + " Seconds", Log.INFO);
            MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_RECONNECTING);
        } else {
            sendDataDogEvent("MQTT_RETRY_ALREADY_SET", "Already Retry Set", Log.WARN);
        }

    }

    /**
     * Gives up on this attempt unless there is a network, the client is not connected, and no
     * connect is in flight. The shared connecting flag is set before connect and cleared on
     * success, failure or a thrown exception. Failure paths set the connecting state so that
     * setHandleForMQTTReconnect is not blocked by the reconnecting state left by the previous
     * schedule. Each failure also emits an "error" event to JS with the stack trace.
     */
    private synchronized void connectMQTT() {

        if (mqttAndroidClient == null || mqttAndroidClient.getClientComms() == null || mqttAndroidClient.getClientComms().isClosed()) {
            initMQTT();
            return;
        }

        Logger.Error("MQTT trying to connect! ");
        sendDataDogEvent("MQTT_TRYING_CONNECT", "Trying to Connect MQTT", Log.INFO);
        Logger.Error("MQTT Client state : " + (mqttAndroidClient.isConnected()));

        if (isConnectedToInternet()) {
            // If the client is already connected or a connect is in flight, it only logs and
            // leaves the state unchanged, including a reconnecting state set by an earlier
            // schedule.
            if (!mqttAndroidClient.isConnected()) {
                if (!MyMqttClient.isConnecting()) {
                    try {
                        MyMqttClient.setConnecting(true);
                        mqttAndroidClient.connect(getMQTTOptions(), null, new IMqttActionListener() {
                            @Override
                            public void onSuccess(IMqttToken iMqttToken) {
                                Logger.Error("MQTT : Connected On Connect Callback: ");
                                MyMqttClient.setConnecting(false);
                            }

                            @Override
                            public void onFailure(IMqttToken iMqttToken, Throwable throwable) {
                                MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_CONNECTING);
                                setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                                MyMqttClient.setConnecting(false);
                                WritableMap params = Arguments.createMap();
                                params.putString("client_id",clientId);
                                params.putString("error",convertStackTraceToString(throwable));
                                RnMqttModule.emitDeviceEvent("error", params);
                                Logger.Error("MQTT : Failed to connect to: " + throwable.getMessage());
                                sendDataDogEvent("MQTT_CONNECT_FAILURE", convertStackTraceToString(throwable), Log.ERROR);
                            }
                        });
                    } catch (Exception e) {
                        MyMqttClient.setConnecting(false);
                        MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_CONNECTING);
                        setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                        sendDataDogEvent("MQTT_CONNECT_EXCEPTION", e.getMessage(), Log.ERROR);
                        WritableMap params = Arguments.createMap();
                        params.putString("client_id",clientId);
                        params.putString("error",convertStackTraceToString(e));
                        RnMqttModule.emitDeviceEvent("error", params);
                        e.printStackTrace();
                    }
                } else {
                    sendDataDogEvent("MQTT_CONNECT_IN_PROGRESS", "Connect Already In Progress", Log.WARN);
                }
            } else {
                sendDataDogEvent("MQTT_ALREADY_CONNECTED", "Tried Connecting Mqtt while already connected", Log.WARN);

            }

        } else {
            sendDataDogEvent("MQTT_NO_NETWORK", "MQTT Network is not there on connection", Log.INFO);
            MyMqttClient.setCurrentConnectionState(MyMqttClient.CONN_CONNECTING);
            setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL_ON_NO_INTERNET);
        }

    }

    /**
     * The payload is decoded with the platform default charset and emitted to JS as "message" with
     * its topic.
     */
    private void handleMQTTMessage(String topic, MqttMessage message) {
        String messageStr = new String(message.getPayload());
        WritableMap params = Arguments.createMap();
        params.putString("topic", topic);
        params.putString("data", messageStr);
        RnMqttModule.emitDeviceEvent("message", params);
    }


    /**
     * Reports only that the active network is available and connected; it says nothing about
     * whether the broker can be reached.
     */
    public boolean isConnectedToInternet() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        return activeNetwork != null && activeNetwork.isAvailable() && activeNetwork.isConnected();
    }


    /**
     * Reads details.id from the booking JSON; for example {"details":{"id":"A1"}} gives "A1".
     * Empty input gives "". A missing "details" object makes optJSONObject return null, and the
     * resulting exception is caught, so that case also gives "".
     */
    private String getOrderNoForFood(String bookingDetail) {
        String bookingNo = "";
        try {
            if (!TextUtils.isEmpty(bookingDetail)) {
                JSONObject order = new JSONObject(bookingDetail);
                bookingNo = order.optJSONObject("details").optString("id");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return bookingNo;
    }

    /**
     * The flag chooses between the user and admin cancel events; both carry the order id parsed
     * from data.
     */
    public void handleOrderCancelledByUserOrAdmin(String data, boolean isUserActionFlag) {
        if (isUserActionFlag) {
            Events.CancelRequestByUser event = new Events.CancelRequestByUser(getOrderNoForFood(data));
            GlobalBus.getBus().post(event);

        } else {
            Events.CancelRequestByAdmin event = new Events.CancelRequestByAdmin(getOrderNoForFood(data));
            GlobalBus.getBus().post(event);
        }
    }

    /**
     * Needs a non-null client; only MqttException is reported to the callback as onFailure with a
     * null token.
     */
    public void subscribe(String topic, int qos, IMqttActionListener callback) {

        try {
            mqttAndroidClient.subscribe(topic, qos, null, callback);
        } catch (MqttException e) {
            callback.onFailure(null, e);
            e.printStackTrace();
        }
    }


    /**
     * Builds the topic only when both ids are non-empty. For company "c9" and user "u1" it is
     * "users/c9/u1"; otherwise the previous value, initially "", stays. An empty topic makes the
     * client throw IllegalArgumentException, which is caught here. Service areas subscribed on the
     * old connection go back to the pending list, so they are subscribed again on the new one.
     */
    public void subscribeToTopic() {
        String userId = mqttOptions.getUserId().toString();
        String companyId = mqttOptions.getCompanyId();
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(companyId))
            mqttTopic = "users/" + companyId + "/" + userId;
        Logger.Error("MQTT : Going to subscribe " + mqttTopic);

        try {
            mqttAndroidClient.subscribe(mqttTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    sendDataDogEvent("SubscribedTopics", "Subscribed MQTT Topics", Log.INFO);
                    Logger.Error("MQTT : Subscribed!" + mqttTopic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String msg = convertStackTraceToString(exception);
                    Logger.Error("MQTT : Subscribe Failed : " + msg);
                    sendDataDogEvent("SubscribeTopicsFailed", msg, Log.ERROR);
                }
            });

            if (subscribedServiceAreaIdList != null) {
                serviceAreaIdListToSubscribe.addAll(subscribedServiceAreaIdList);
                subscribedServiceAreaIdList.clear();
            }

            trySubscribeServiceAreaTopics();

        } catch (MqttException | IllegalArgumentException e) {
            Logger.Error("MQTT : Exception whilst subscribing");
            sendDataDogEvent("SubscribingMQTTError", e.getMessage(), Log.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * Needs the user topic to be set and the client connected, so service areas queued earlier
     * wait until a connect. Subscriptions complete asynchronously: every id moves to the
     * subscribed list right away, and a failed one is moved back in its onFailure.
     */
    private void trySubscribeServiceAreaTopics() {

        if (TextUtils.isEmpty(mqttTopic) || mqttAndroidClient == null || !mqttAndroidClient.isConnected())
            return;


        if (serviceAreaIdListToSubscribe != null && !serviceAreaIdListToSubscribe.isEmpty()) {
            for (String serviceAreaId : serviceAreaIdListToSubscribe) {
                subscribeToServiceAreaTopic(serviceAreaId);
            }
            subscribedServiceAreaIdList.addAll(serviceAreaIdListToSubscribe);
            serviceAreaIdListToSubscribe.clear();
        }

    }

    private void subscribeToServiceAreaTopic(final String serviceAreaId) {
        // For example, service area "17" gives "servicearea//17".
        final String serviceAreaMqttTopic = "servicearea//" + serviceAreaId;

        try {
            mqttAndroidClient.subscribe(serviceAreaMqttTopic, 1, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    sendDataDogEvent("SubscribedServiceAreaTopics", "Subscribed  " + serviceAreaMqttTopic, Log.INFO);
                    Logger.Error("MQTT : Subscribed!" + serviceAreaMqttTopic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    String msg = convertStackTraceToString(exception);
                    Logger.Error("MQTT : SubscribeServiceAreaTopics Failed : " + msg);
                    subscribedServiceAreaIdList.remove(serviceAreaId);
                    serviceAreaIdListToSubscribe.add(serviceAreaId);
                    sendDataDogEvent("SubscribeServiceAreaTopicsFailed", msg, Log.ERROR);
                }
            });
        } catch (MqttException e) {
            Logger.Error("MQTT : Exception whilst subscribing");
            sendDataDogEvent("SubscribingServiceAreaMQTTError", e.getMessage(), Log.ERROR);
            e.printStackTrace();
        }
    }

    /**
     * A null cause gives "". Closing a StringWriter declares IOException, so the
     * try-with-resources needs the catch; in that case the message chain from getMsgFromCause is
     * used instead.
     */
    private String convertStackTraceToString(Throwable cause) {
        String stacktrace = "";
        if (cause != null) {
            try (StringWriter sw = new StringWriter()) {
                try (PrintWriter pw = new PrintWriter(sw)) {
                    cause.printStackTrace(pw);
                    stacktrace = sw.toString();
                }
            } catch (IOException s) {
                return getMsgFromCause(cause);
            }
        }
        return stacktrace;
    }


    /**
     * Joins the messages of at most five causes in the chain with " : ". For example, an outer "a"
     * caused by "b" gives "a : b". A null message is appended as "null".
     */
    private String getMsgFromCause(Throwable cause) {
        String msg = "";
        int i = 0;
        Throwable mCause = cause;
        while (mCause != null && i < 5) {
            if (!TextUtils.isEmpty(msg))
                msg += " : ";
            msg += mCause.getMessage();
            i++;
            mCause.printStackTrace();
            mCause = mCause.getCause();
        }
        Logger.Error("MQTT : " + msg);
        return msg;
    }


    /**
     * Emits "connect" to JS with the client id under the key "clent_id", subscribes, posts
     * SocketConnected on the bus, and cancels the pending 60 s disconnect notice. A cached fix is
     * sent again as a new Location so JS gets a position right after connecting; without one, the
     * last known fix is fetched and the watchdog is armed. The ping loop starts 10 s later.
     */
    private synchronized void onSocketConnected() {
        WritableMap params = Arguments.createMap();
        params.putString("clent_id", clientId);
        RnMqttModule.emitDeviceEvent("connect", params);

        subscribeToTopic();

        Events.SocketConnected event = new Events.SocketConnected("");
        GlobalBus.getBus().post(event);

        mHandler.removeCallbacks(socketConnectRunnable);

        if (mLatestCurrentLatLng != null) {
            Location mCurrentLocation = new Location("LocationONJoin");
            mCurrentLocation.setLatitude(mLatestCurrentLatLng.latitude);
            mCurrentLocation.setLongitude(mLatestCurrentLatLng.longitude);

            onLocationChanged(mCurrentLocation);
        } else {
            getLastLocation();
            resetLocationUpdateRunnable();
        }

        mHandler.removeCallbacks(mqttPingRunnable);
        mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
    }

    /**
     * Pings only while the client exists, its comms are open, it is connected and the shared state
     * is connected. The ping holds a partial wake lock named after the client id, and the runnable
     * then re-posts itself every 10 s. When the checks fail, the loop is not re-posted and a
     * reconnect is scheduled instead; after an exception, it is re-posted.
     */
    private Runnable mqttPingRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.Error("MQTT : Ping Runnable");
            try {
                if (mqttAndroidClient != null && mqttAndroidClient.getClientComms() != null &&
                        !mqttAndroidClient.getClientComms().isClosed() && mqttAndroidClient.isConnected() && MyMqttClient.getCurrentConnectionState() == MyMqttClient.CONN_CONNECTED) {
                    Logger.Error("MQTT : sending ping");
                    String WAKE_LOCK_ID = "MqttService.client." + (mqttAndroidClient.getClientComms().getClient().getClientId());
                    PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
                    wakelock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKE_LOCK_ID);
                    wakelock.acquire();
                    sendDataDogEvent("MQTT_PING_SEND", "Sending Ping", Log.INFO);
                    try {
                        mqttAndroidClient.pingreq();
                    } catch (Exception e) {
                        e.printStackTrace();
                        sendDataDogEvent("MQTT_PING_SEND_EXCEPTION", e.getMessage(), Log.ERROR);
                    }
                    if (wakelock.isHeld()) {

                        wakelock.release();
                    }
                    mHandler.removeCallbacks(mqttPingRunnable);
                    mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
                } else {
                    sendDataDogEvent("MQTT_NOT_CONNECT_PING", "Client not connected while sending Ping", Log.WARN);
                    setHandleForMQTTReconnect(MQTT_RECONNECT_INTERVAL);
                }
            } catch (Exception e) {
                e.printStackTrace();
                sendDataDogEvent("PingGenerateException", e.getMessage(), Log.ERROR);
                mHandler.removeCallbacks(mqttPingRunnable);
                mHandler.postDelayed(mqttPingRunnable, PING_INTERVAL);
            }
        }
    };

    private Runnable socketConnectRunnable;

    /**
     * Emits "disconnect" to JS and posts a check 60 s later. If still not connected by then, the
     * check posts SocketDisconnected and emits "disconnectOnDelay". Every loss posts another copy,
     * and removeCallbacks in onSocketConnected removes all pending copies at once. The screen is
     * then woken, with any failure swallowed.
     */
    private void onSocketDisConnected(String event, String message) {

        WritableMap params = Arguments.createMap();
        params.putString("event", event);
        params.putString("message", message);
        params.putString("clent_id", clientId);
        RnMqttModule.emitDeviceEvent("disconnect", params);
        if (socketConnectRunnable == null) {
            socketConnectRunnable = () -> {
                if (mqttAndroidClient == null || !mqttAndroidClient.isConnected()) {
                    GlobalBus.getBus().post(new Events.SocketDisconnected());
                    sendDataDogEvent("MQTT_CONNECTION_LOST", "Mqtt not connecting from last 1 min.", Log.ERROR);
                    RnMqttModule.emitDeviceEvent("disconnectOnDelay", Arguments.createMap());
                }

            };
        }

        mHandler.postDelayed(socketConnectRunnable, 60000L);

        try {
            wakeScreenIfOff();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true only when a connected client accepts the publish call (QoS 0, not retained);
     * true means it was handed to the client, not that the broker received it. Any exception gives
     * false.
     */
    public boolean publishMessage(String topic, String message) {

        try {
            Logger.Error("clearAllVariablesAndDisconnect 7");
            if (mqttAndroidClient != null) {
                Logger.Error("clearAllVariablesAndDisconnect 8");
                if (mqttAndroidClient.isConnected()) {
                    Logger.Error("clearAllVariablesAndDisconnect 9");
                    MqttMessage mqttMessage = new MqttMessage();
                    mqttMessage.setPayload(message.getBytes());
                    Logger.d("MQTT", "Message Sending to " + topic);
                    mqttAndroidClient.publish(topic, message.getBytes(), 0, false);
                    return true;
                }
            }
        } catch (MqttException e) {
            System.err.println("Error Publishing: " + e.getMessage());
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    private void clearStackAndMoveLogin() {
    }

    private void updateLocationInSocket(Location location, double bearing, String hasAcknowledgment) {
    }

    private void publishMQTTMsgToUser(String tripId, String status, String rideType, String eta, String jobNo) {

    }

    @Subscribe
    public void onEmitSocketEvent(Events.EmitSocketEvent emitSocketEvent) {
        Logger.Error("Event Bus EmitSocketEvent - " + emitSocketEvent.getEventName() + " : " + emitSocketEvent.getMessage());
        if (isMQTT) {
            publishMessage(emitSocketEvent.getEventName(), emitSocketEvent.getMessage());
        }

    }

    @Subscribe
    public void onRequestQueueNumber(Events.RequestQueueNumber event) {

    }

    @Subscribe
    public void onRequestLocationUpdate(Events.RequestLocationUpdate event) {
        if (mLatestCurrentLatLng != null) {
            Events.DriverLocationUpdate driverLocationUpdate = new Events.DriverLocationUpdate(mLatestCurrentLatLng);
            GlobalBus.getBus().post(driverLocationUpdate);
        }
    }

    @Subscribe
    public void onIncreaseDecreaseLocationUpdates(Events.IncreaseDecreaseLocationUpdates increaseDecreaseLocationUpdates) {

        if (increaseDecreaseLocationUpdates.isIncrease()) {
            sendPingOnTimeBase(ON_TRIP_DEFAULT_FREQUENCY);
        } else {
            sendPingOnTimeBase(DEFAULT_FREQUENCY);
        }

    }

    @Subscribe
    public void onStopService(Events.StopService stopService) {
        clearAllVariablesAndDisconnect();
        stopPingService();
    }

    @Subscribe
    public void onRnParams(Events.EventRNParams eventRNParams) {
        if (eventRNParams != null && eventRNParams.getParams() != null) {
            mqttOptions = eventRNParams.getParams();
        }
    }

    /**
     * Removes the ongoing notification and stops the service, which leads to onDestroy.
     */
    private void stopPingService() {
        stopForeground(true);
        stopSelf();
    }

    /**
     * Tapping the notification opens MainActivity. On Android O and later the channel is created
     * on every call; creating an existing channel again is allowed. The notification is ongoing
     * and has no sound.
     */
    public Notification getNotification(Context context, String title) {
        PendingIntent viewPendingIntent = PendingIntent.getActivity(context, 0,
                new Intent(context, MainActivity.class), PendingIntent.FLAG_CANCEL_CURRENT);
        NotificationCompat.Builder notification = new NotificationCompat.Builder(context, "my_channel_01")
                .setContentTitle(title)
                .setContentText(getString(R.string.running))
                .setSmallIcon(R.drawable.ic_notification_icon)
                .setContentIntent(viewPendingIntent)
                .setSound(null)
                .setOngoing(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The user-visible name of the channel.
            CharSequence name = "Channel human readable title";
            NotificationChannel channel = new NotificationChannel("my_channel_01", name, NotificationManager.IMPORTANCE_DEFAULT);
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Objects.requireNonNull(manager).createNotificationChannel(channel);
            notification.setChannelId(channel.getId());
        }

        return notification.build();
    }

    private void startForegroundNotification() {
        // Uses the fixed notification id 1337 with the app name as title.
        startForeground(1337, getNotification(getBaseContext(), getString(R.string.app_name)));
    }

}
