/*
 * Exposes MQTT control to JavaScript under the module name "Mqtt" and hands most of the work to a
 * foreground MqttPingService. connect parses the JSON options and either posts them on the
 * GlobalBus to an already connected service or starts the service with them as an Intent extra.
 * disconnect and increaseLocationFrequency likewise only post bus events. subscribe, unsubscribe,
 * publish and isConnected act on the static pingService, which is assigned outside this file. A
 * static map keeps RNMqtt clients by reference string for reconnect and removeClient.
 */
package com.velvomex.mqtt;

import android.content.Intent;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.core.RCTNativeAppEventEmitter;
import com.google.gson.Gson;
import com.velvomex.eventbus.Events;
import com.velvomex.eventbus.GlobalBus;
import com.velvomex.services.MqttPingService;
import com.velvomex.services.Utils;

import java.util.HashMap;
import java.util.UUID;

import javax.annotation.Nullable;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttException;

public class RnMqttModule extends ReactContextBaseJavaModule {

    private static final String TAG = "RnMqttModule";
    /**
     * Each constructed module overwrites this static field, so emitDeviceEvent uses the latest
     * context. It is null until the first module is built.
     */
    public static ReactApplicationContext reactContext;
    private static final HashMap<String, RNMqtt> clients = new HashMap<>();
    public static MqttPingService pingService;

    public RnMqttModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
    }


    /**
     * The payload is wrapped as {"event": eventName, "data": eventData} and sent under the single
     * event name "native_events". Events emitted before any context exists are dropped.
     */
    public static void emitDeviceEvent(String eventName, @Nullable WritableMap eventData) {
        WritableMap event = Arguments.createMap();
        event.putString("event", eventName);
        event.putMap("data", eventData);
        if (reactContext != null)
            reactContext
                    .getJSModule(RCTNativeAppEventEmitter.class)
                    .emit(
                            "native_events",
                            event);
    }

    @ReactMethod
    public void connect(String optionsJson) {
        if (reactContext == null)
            return;
        RNParams options = new Gson().fromJson(optionsJson, RNParams.class);

        // Reuse the running service's connection if there is one, otherwise (re)start the service
        if (Utils.isMyServiceRunning(reactContext, MqttPingService.class) && pingService != null) {
            if (pingService.mqttAndroidClient != null) {
                if (pingService.mqttAndroidClient.isConnected()) {
                    // The new options reach the running service as a bus event, without restarting
                    // it.
                    Events.EventRNParams rnParams = new Events.EventRNParams();
                    rnParams.setParams(options);
                    GlobalBus.getBus().post(rnParams);
                } else {
                    Intent intent = new Intent(reactContext, MqttPingService.class);
                    intent.putExtra("mqttOptions", options);
                    // ContextCompat calls startForegroundService on Android 8 and later and
                    // startService on earlier versions. On newer versions the service must then
                    // call startForeground within the platform's time limit.
                    ContextCompat.startForegroundService(reactContext, intent);
                }
            } else {
                Intent intent = new Intent(reactContext, MqttPingService.class);
                intent.putExtra("mqttOptions", options);
                ContextCompat.startForegroundService(reactContext, intent);
            }
        } else {
            Intent intent = new Intent(reactContext, MqttPingService.class);
            intent.putExtra("mqttOptions", options);
            ContextCompat.startForegroundService(reactContext, intent);
        }
    }

    @ReactMethod
    public void disconnect() {
        if (reactContext == null)
            return;

        // The module does not stop the service itself; it posts a StopService event for the bus
        // subscribers.
        Events.StopService stopService = new Events.StopService();
        GlobalBus.getBus().post(stopService);
    }

    @ReactMethod
    public void increaseLocationFrequency(boolean isIncrease) {
        if (reactContext == null)
            return;

        Events.IncreaseDecreaseLocationUpdates increaseDecreaseLocationUpdates = new Events.IncreaseDecreaseLocationUpdates(isIncrease);
        GlobalBus.getBus().post(increaseDecreaseLocationUpdates);
    }

    /**
     * Keeps a client that connect started, under the client id that its events report.
     */
    public static synchronized void addClient(String ref, RNMqtt client) {
        clients.put(ref, client);
    }

    @ReactMethod
    public void reconnect(String ref) {
        // An unknown ref is ignored silently, with no error returned to JavaScript.
        RNMqtt client = clients.get(ref);
        if (client == null) return;
        client.reconnect();
    }

    @ReactMethod
    public void unsubscribe(String topic, String ref) {
        if (pingService != null && pingService.mqttAndroidClient != null) {
            try {
                // Unsubscribing goes to the service's single client, and a failure is only logged.
                pingService.mqttAndroidClient.unsubscribe(topic);
            } catch (MqttException e) {
                Logger.Error("MQTT : Unsubscribe failed " + topic);
            }
        }
    }

    @ReactMethod
    public void subscribe(final String topic, int qos, final Promise promise) {

        // With no running service or client the promise is rejected.
        if (pingService != null && pingService.mqttAndroidClient != null) {
            pingService.subscribe(topic, qos, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    // The promise resolves with the token's string form, not a structured object.
                    promise.resolve(asyncActionToken.toString());
                    Logger.Error("MQTT : Subscribed!" + topic);
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    promise.reject(exception);
                    Logger.Error("MQTT : SubscribeTopicsFailed!" + topic);
                }
            });
        } else {
            // Rejecting here makes a call made before the service has published its client fail at
            // once instead of hanging.
            promise.reject(new Throwable("MQTT service is not running"));
        }
    }

    @ReactMethod
    public void publish(String topic, String message) {
        // Without a service the message is dropped, and the caller gets no result either way.
        if (pingService != null) {
            pingService.publishMessage(topic, message);
        }
    }

    @ReactMethod
    public void removeClient(String ref) {
        // Checking first means removing an absent ref does nothing and writes no log.
        if (!clients.containsKey(ref)) return;
        this.log("Remove client " + ref);
        clients.remove(ref);
    }

    @ReactMethod
    public void isConnected(Promise promise) {
        // Always resolves, giving false when the service or client is missing, and never rejects.
        if (pingService != null && pingService.mqttAndroidClient != null)
            promise.resolve(pingService.mqttAndroidClient.isConnected());
        else
            promise.resolve(false);

    }

    private String createClientRef() {
        UUID uuid = UUID.randomUUID();
        return uuid.toString();
    }


    private void log(String message) {
        Log.d(TAG, message);
    }

    @Override
    public String getName() {
        // JavaScript finds these methods under NativeModules.Mqtt.
        return "Mqtt";
    }

    @Override
    public void onCatalystInstanceDestroy() {

    }

}
