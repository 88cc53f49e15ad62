/*
 * Bridges JavaScript calls from React Native to native Android services. It forwards routing,
 * distance, places and geocoding requests to an AwsUtils instance, opens overlay and
 * battery-optimisation permission prompts, and starts or stops a floating widget service. It also
 * posts notifications that bring the main activity forward, runs phone-number hint picking, Play
 * Store in-app updates, last-known-location lookups and a payment signature. Most methods settle
 * the promise handed in from JavaScript, either directly or from a callback. Two flows open a
 * system screen and settle later: their promises are held in fields and resolved by the
 * activity-result listener registered in the constructor, which matches the request code each flow
 * launched with.
 */
package com.velvomex.lambda;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.WindowManager;

import androidx.core.app.NotificationCompat;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.UiThreadUtil;
import com.facebook.react.bridge.WritableMap;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.play.core.tasks.OnSuccessListener;
import com.google.android.play.core.tasks.Task;
import com.google.gson.Gson;
import com.google.gson.internal.LinkedTreeMap;
import com.velvomex.MainActivity;
import com.velvomex.PaymentUtils;
import com.velvomex.R;
import com.velvomex.services.FloatingWidgetService;
import com.velvomex.services.Utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Objects;

public class AwsUtilsModule extends ReactContextBaseJavaModule {
    public static final String REACT_CLASS = "AwsUtilsModule";
    /**
     * Pending promise of askForDispalayOverOtherAppsPermission, settled by the listener when the
     * overlay settings screen returns; a new request replaces it, so only the latest caller is
     * answered.
     */
    private Promise mPromise;
    /**
     * Pending promise of requestPhoneNumbers, settled by the listener on request code 120; a
     * second call replaces the earlier promise.
     */
    private Promise phoneCallback;

    /**
     * Request code of the overlay settings screen; the listener compares against it to tell that
     * result apart from the phone picker's.
     */
    private final int DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE = 1222;
    /**
     * Receives the activity results the React context forwards and acts only on the two request
     * codes this module launches with; any other code is ignored.
     */
    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            super.onActivityResult(activity, requestCode, resultCode, data);
            if (requestCode == DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE) {
                // Before Android M the overlay permission is granted at install, so that branch
                // resolves true without checking.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // The outcome is read back from Settings rather than from resultCode.
                    if (Settings.canDrawOverlays(activity.getApplicationContext())) {
                        mPromise.resolve(true);
                    } else {
                        mPromise.reject(new Throwable("Permission was not granted"));
                    }
                }else{
                    mPromise.resolve(true);
                }
            }
            else if (requestCode == 120) {
                if (resultCode == Activity.RESULT_OK) {
                    // On RESULT_OK the hint picker puts the chosen Credential under EXTRA_KEY; its
                    // id carries the picked phone number, sent to JavaScript as phone_number.
                    Credential credential = data.getParcelableExtra(Credential.EXTRA_KEY);

                    WritableMap map = Arguments.createMap();
                    map.putString("phone_number",  Objects.requireNonNull(credential).getId());
                    if(phoneCallback != null){
                        phoneCallback.resolve(map);
                    }
                } else if (phoneCallback != null) {
                    phoneCallback.reject(new Throwable("No phone number was picked"));
                }
            }
        }
    };
    private final ReactApplicationContext reactContext;

    /**
     * Performs the remote requests behind getDirections, getPlaces, getDistance and
     * getPlaceDetail; each reports back through an onLambdaResult callback, and every handler here
     * treats a null result as empty.
     */
    private AwsUtils awsUtils;

    /**
     * Registering the listener here lets activity results reach the promises held in mPromise and
     * phoneCallback.
     */
    public AwsUtilsModule(ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactContext = reactContext;
        this.awsUtils = new AwsUtils(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }
    @ReactMethod
    public void isGooglePlayServiceAvailable(Promise promise) {

        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        // Any code other than SUCCESS means the services are missing, outdated or disabled; when
        // the user can fix it, a system dialog offering the fix is shown on the current activity.
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(reactContext);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(reactContext.getCurrentActivity(), resultCode,
                        144).show();
            }
            promise.resolve(false);
        }
        promise.resolve(true);
    }

    @ReactMethod
    public void getAddress(double latitude, double longitude, Promise promise) {

        // The lookup and the promise are handed to GetAddressTask; this method returns without
        // settling the promise itself.
        new GetAddressTask(reactContext, latitude, longitude, promise).execute();
    }
    @ReactMethod
    public void getDirections(Double startLongitude, Double startLatitude, Double endLongitude, Double endLatitude,String mode,Boolean useOsDirectionApi,ReadableArray points, final Promise promise) {
        // All four coordinates must be present; otherwise the promise resolves to the string "[]"
        // rather than a map.
        if(startLatitude !=null && startLongitude !=null && endLatitude!=null && endLongitude!=null){
            Log.d("Params",startLongitude+","+ startLatitude+","+ endLongitude+","+ endLatitude);
            // useOsDirectionApi picks requestOSDirectionsAWS or requestDirectionsAWS; both
            // callbacks build the same map shape, and the points array is passed on as a plain
            // list.
            if(useOsDirectionApi){
                awsUtils.requestOSDirectionsAWS(startLongitude, startLatitude, endLongitude, endLatitude,mode,points.toArrayList(),new AwsUtils.onLambdaResult() {
                    @Override
                    public void onResult(Object results) {
                        if (results!=null){
                            // The reply is a Gson-parsed tree whose "data" entry holds path,
                            // distance and duration.
                            LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                            Log.d("Result",res.toString());
                            WritableMap resultData = Arguments.createMap();
                            // path is serialised back to a JSON string, so JavaScript has to parse
                            // it again.
                            resultData.putString("path",new Gson().toJson(res.get("path")));
                            try{
                                // Gson reads JSON numbers as Double, so toString gives for example
                                // "1532.0" and parseDouble returns 1532.0; if distance fails to
                                // parse, duration is skipped too and the map resolves with path
                                // only.
                                resultData.putDouble("distance",Double.parseDouble(res.get("distance").toString()));
                                resultData.putDouble("duration",Double.parseDouble(res.get("duration").toString()));
                            }catch (Exception ex){

                            }
                            promise.resolve(resultData);
                        }else{
                            // A null reply resolves a map whose path is the string "[]", which
                            // JavaScript can parse as an empty list.
                            WritableMap resultData = Arguments.createMap();
                            resultData.putString("path","[]");
                            promise.resolve(resultData);
                        }
                    }
                });

            }else{
                // Same handling as the branch above, against requestDirectionsAWS.
                awsUtils.requestDirectionsAWS(startLongitude, startLatitude, endLongitude, endLatitude,mode,points.toArrayList(),new AwsUtils.onLambdaResult() {
                    @Override
                    public void onResult(Object results) {
                        if (results!=null){
                            LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                            Log.d("Result",res.toString());
                            WritableMap resultData = Arguments.createMap();
                            resultData.putString("path",new Gson().toJson(res.get("path")));
                            try{
                                resultData.putDouble("distance",Double.parseDouble(res.get("distance").toString()));
                                resultData.putDouble("duration",Double.parseDouble(res.get("duration").toString()));
                            }catch (Exception ex){

                            }
                            promise.resolve(resultData);
                        }else{
                            WritableMap resultData = Arguments.createMap();
                            resultData.putString("path","[]");
                            promise.resolve(resultData);
                        }
                    }
                });
            }

        }else{
            promise.resolve("[]");
        }

    }

    @ReactMethod
    public void getPlaces(double longitude, double latitude, String radius,String search, Promise promise) {
        // Resolves a map with places as a JSON string and provider as text; a null reply resolves
        // the string "[]" instead.
        awsUtils.requestPlacesAWS(longitude, latitude, radius,search, new AwsUtils.onLambdaResult() {
            @Override
            public void onResult(Object results) {
                if (results!=null){
                    LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                    Log.d("Result",res.get("places").toString());
                    WritableMap resultData = Arguments.createMap();
                    resultData.putString("places",new Gson().toJson(res.get("places")));
                    resultData.putString("provider",res.get("provider").toString());
                    promise.resolve(resultData);
                }else{
                    promise.resolve("[]");
                }
            }
        });
    }


    @ReactMethod
    public void getDistance(Double startLongitude, Double startLatitude, Double endLongitude, Double endLatitude,String mode, Boolean useOSApi,Promise promise) {
        // Missing coordinates resolve an empty map here, while a null reply below resolves the
        // string "{}".
        if(startLatitude !=null && startLongitude !=null && endLatitude!=null && endLongitude!=null) {
            Log.d("Params",startLongitude+","+ startLatitude+","+ endLongitude+","+ endLatitude);

            // useOSApi picks requestOSDistanceAWS or requestDistanceAWS; both copy data's distance
            // and duration into estimated_distance and estimated_time.
            if(useOSApi){
                awsUtils.requestOSDistanceAWS(startLongitude, startLatitude, endLongitude, endLatitude,mode, new AwsUtils.onLambdaResult() {
                    @Override
                    public void onResult(Object results) {
                        if (results!=null) {
                            LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                              WritableMap resultData = Arguments.createMap();
                            // Goes through toString because Gson holds the numbers as Double:
                            // 8400.0 becomes "8400.0" and parses back to 8400.0.
                            resultData.putDouble("estimated_distance", Double.parseDouble( res.get("distance").toString()));
                            resultData.putDouble("estimated_time", Double.parseDouble( res.get("duration").toString()));
                            promise.resolve(resultData);

                        }else{
                            promise.resolve("{}");
                        }

                    }
                });

            }else{
                awsUtils.requestDistanceAWS(startLongitude, startLatitude, endLongitude, endLatitude,mode, new AwsUtils.onLambdaResult() {
                    @Override
                    public void onResult(Object results) {
                        if (results!=null) {
                            LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                            WritableMap resultData = Arguments.createMap();
                            resultData.putDouble("estimated_distance", Double.parseDouble( res.get("distance").toString()));
                            resultData.putDouble("estimated_time", Double.parseDouble( res.get("duration").toString()));
                            promise.resolve(resultData);

                        }else{
                            promise.resolve("{}");
                        }

                    }
                });
            }

        }else{
            promise.resolve(Arguments.createMap());
        }

    }

    @ReactMethod
    public void getPlaceDetail(String address,String city, String state ,String country , final Promise promise) {
        // Sends the address parts to requestGeocodeAWS and resolves latitude and longitude read
        // from data; a null reply resolves the string "{}".
        awsUtils.requestGeocodeAWS(address, city, state, country, new AwsUtils.onLambdaResult() {
            @Override
            public void onResult(Object results) {
                if (results!=null) {
                    LinkedTreeMap res =  (LinkedTreeMap) ((LinkedTreeMap) results).get("data");
                    WritableMap resultData = Arguments.createMap();
                    resultData.putDouble("latitude", Double.parseDouble( res.get("latitude").toString()));
                    resultData.putDouble("longitude",Double.parseDouble( res.get("longitude").toString()));
                    promise.resolve(resultData);

                }else{
                    promise.resolve("{}");
                }

            }
        });

    }

    @ReactMethod
    public void canDrawOverlays(Promise promise) {
        // Reports the current overlay permission without prompting.
        promise.resolve(Settings.canDrawOverlays(reactContext));
    }

    @ReactMethod
    public void askForDispalayOverOtherAppsPermission(final Promise promise) {
        // Stored before the settings screen is launched so the listener can settle it; the other
        // branches resolve the promise directly.
        mPromise = promise;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The settings screen is opened for this app's own package only when the permission is
            // missing; otherwise the promise resolves true.
            if (!Settings.canDrawOverlays(reactContext)) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + reactContext.getPackageName()));
                // Started for result from the current activity, in its task: a new task would
                // answer RESULT_CANCELED at once, before the user decides.
                reactContext.startActivityForResult(intent, DRAW_OVER_OTHER_APP_PERMISSION_REQUEST_CODE,
                        null);

            } else {
                promise.resolve(true);
            }
        }else {
            promise.resolve(true);
        }
    }




    @ReactMethod
    public void checkForBatteryOptimizationPermission(final Promise promise) {
        // Asks the user to exempt the app from battery optimizations and then
        // opens the vendor autostart settings screen, if the device has one
        if (reactContext != null && reactContext.getCurrentActivity() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                Intent intent = new Intent();
                String packageName = reactContext.getPackageName();
                PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
                // A null PowerManager or an app that is already exempt skips the prompt.
                if (powerManager != null && !powerManager.isIgnoringBatteryOptimizations(packageName)) {

                    // The system dialog asks to exempt this package, named through a package: URI.
                    intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                    intent.setData(Uri.parse("package:" + packageName));
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // Started only when some activity handles the action, so devices without the
                    // dialog go straight on to the vendor screens.
                    if (intent.resolveActivity(reactContext.getPackageManager()) != null) {
                        reactContext.getCurrentActivity().startActivity(intent);
                    }
                    // The vendor screen is launched right away, without waiting for the exemption
                    // dialog's answer, and true is resolved after the launches, not after the user
                    // agrees.
                    checkForBatteryOptimizationPermissionIntents();
                    promise.resolve(true);
                }
            }
        }
        // The false result covers no current activity, a release before M, and an app that is
        // already exempt.
        promise.resolve(false);
    }

    /**
     * Lists autostart and battery screens of several device vendors, each addressed by explicit
     * package and activity name, so only devices that ship that activity can resolve it.
     */
    public void checkForBatteryOptimizationPermissionIntents() {
        Intent[] intentArray = new Intent[]{
                new Intent().setComponent(new ComponentName("com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity")),
                new Intent().setComponent(new ComponentName("com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity")),
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity")),
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity")),
                new Intent().setComponent(new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.appcontrol.activity.StartupAppControlActivity")),
                new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity")),
                new Intent().setComponent(new ComponentName("com.coloros.safecenter", "com.coloros.safecenter.startupapp.StartupAppListActivity")),
                new Intent().setComponent(new ComponentName("com.oppo.safe", "com.oppo.safe.permission.startup.StartupAppListActivity")),
                new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.AddWhiteListActivity")),
                new Intent().setComponent(new ComponentName("com.iqoo.secure", "com.iqoo.secure.ui.phoneoptimize.BgStartUpManager")),
                new Intent().setComponent(new ComponentName("com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity")),

                new Intent().setComponent(new ComponentName("com.samsung.android.lool", "com.samsung.android.sm.ui.battery.BatteryActivity")),
                new Intent().setComponent(new ComponentName("com.htc.pitroad", "com.htc.pitroad.landingpage.activity.LandingPageActivity")),
                new Intent().setComponent(new ComponentName("com.asus.mobilemanager", "com.asus.mobilemanager.MainActivity")),

                new Intent().setComponent(new ComponentName("com.transsion.phonemanager", "com.itel.autobootmanager.activity.AutoBootMgrActivity")),
        };

        // Start the first screen that resolves; stop after it, even if starting it fails
        for (Intent intent : intentArray) {
            try {
                // Entries that no installed activity answers are skipped, so on a device with none
                // of them nothing is started.
                if (reactContext.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) == null) {
                    continue;
                }
                // NEW_TASK is required because the launch goes through the React application
                // context rather than an activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                reactContext.startActivity(intent);
            } catch (Exception e) {
                // The failure is only printed; nothing is reported to JavaScript.
                e.printStackTrace();
            }
            break;
        }
    }

    @ReactMethod
    public void hideBubble() {
        // Stopping and starting FloatingWidgetService is all these two methods do; neither returns
        // a result to JavaScript.
        reactContext.stopService(new Intent(reactContext, FloatingWidgetService.class));
    }

    @ReactMethod
    public void showBubble() {
        reactContext.startService(new Intent(reactContext, FloatingWidgetService.class));
    }
    @ReactMethod
    public void openApp() {
        PowerManager powerManager = (PowerManager) reactContext.getSystemService(Context.POWER_SERVICE);
        // A partial wake lock keeps the CPU running while the launch is issued; the timeout
        // releases it even if the release at the end is never reached.
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Chat Service");
        wakeLock.acquire(10 * 60 * 1000L /*10 minutes*/);
        // These flags bring an existing MainActivity to the front and reuse it instead of stacking
        // a new copy; NEW_TASK is needed because the start comes from the application context.
        Intent notificationIntent = new Intent(reactContext.getApplicationContext(), MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // From Android Q on, background apps may not start activities unless they can draw
        // overlays, so without that permission the launch goes through a full-screen notification
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !Settings.canDrawOverlays(reactContext)) {
            launchStartIntentForAndroidQAndLater(reactContext, notificationIntent);
        } else {
            reactContext.getApplicationContext().startActivity(notificationIntent);
        }
        wakeLock.release();
    }

    @ReactMethod
    public void openNativePaymentGateway(ReadableMap options, Promise promise){
        // PaymentUtils receives the current activity, the options and the promise; this method
        // leaves settling the promise to makePayment.
        PaymentUtils paymentUtils = new PaymentUtils(getCurrentActivity(),reactContext,options,promise);
        paymentUtils.makePayment();
    }
    @ReactMethod
    public void clearFlags(Promise promise){
        // The activity must exist and not be finishing; otherwise false is resolved at once.
        if (reactContext != null && reactContext.getCurrentActivity() != null
                && !reactContext.getCurrentActivity().isFinishing()) {
            // Window flags are changed on the UI thread, and the promise resolves only after the
            // flag has been cleared there; the activity is looked up again inside the runnable.
            UiThreadUtil.runOnUiThread(() ->{
                // Clearing FLAG_SHOW_WHEN_LOCKED stops this activity from showing over the lock
                // screen.
                reactContext.getCurrentActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
                promise.resolve(true);

            });

        } else {
            promise.resolve(false);
        }
    }
    @ReactMethod
    public void generateSHA512Signature(ReadableMap options,Promise promise){
        try
        {
            MessageDigest md = MessageDigest.getInstance("SHA-512");

            // The fields are joined in this fixed order with no separator, so reordering them
            // changes the signature.
            String signatureInput = options.getString("merchant_transaction_password")+
                    options.getString("amount")+
                    options.getString("merchant_acc_no")+
                    options.getString("transactionId")+
                    options.getString("response_type")+
                    options.getString("return_url")+
                    options.getString("transaction_type")+
                    options.getString("description");

            // getBytes() encodes the input with the platform default charset.
            byte[] messageDigest = md.digest(signatureInput.getBytes());
            StringBuilder hexString = new StringBuilder();
            for ( byte digest: messageDigest) {
                // Adding 0x100 forces three hex digits and substring(1) drops the leading 1,
                // leaving a zero-padded pair: byte 0x0A gives 10+256=266, "10a", then "0a"; byte
                // -1 gives 255+256=511, "1ff", then "ff". The 64 digest bytes become 128
                // characters.
                hexString.append(Integer.toString((digest & 0xff) + 0x100, 16).substring(1));
            }
            promise.resolve(hexString.toString());
        }
        catch(NoSuchAlgorithmException ex){
            ex.printStackTrace();
            // If the algorithm is unavailable, the promise resolves to an empty string instead of
            // rejecting.
            promise.resolve("");
        }
    }
    /**
     * Shows a high-priority, call-category notification whose full-screen intent launches
     * destinationIntent; openApp uses this to reach MainActivity from the background on Android Q
     * and later.
     */
    public void launchStartIntentForAndroidQAndLater(Context context, Intent destinationIntent) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            // The channel id is the app name plus "_trip" and is shared with sendNotification; the
            // channel is created only when missing, since an existing channel keeps its first
            // settings.
            String channelId = context.getString(R.string.app_name) + "_trip";
            if (notificationManager.getNotificationChannel(channelId) == null) {
                NotificationChannel channel = new NotificationChannel(channelId, context.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(channel);
            }

            NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, channelId);
            // true marks the full-screen intent as high priority; FLAG_UPDATE_CURRENT lets each
            // call's intent replace the extras of the request-code-0 pending intent.
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText("You have new trip request")
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setCategory(NotificationCompat.CATEGORY_CALL)
                    .setFullScreenIntent(PendingIntent.getActivity(context, 0, destinationIntent, PendingIntent.FLAG_UPDATE_CURRENT), true)
                    .setAutoCancel(true)
                    .setOngoing(false);
            // The notification id is fixed, so each call replaces the previous notification from
            // this method; sendNotification uses a different id, so its notification stands beside
            // this one.
            notificationManager.notify(564, notificationBuilder.build());
        }
    }
    /**
     * Posts a plain notification that opens notificationIntent through a TaskStackBuilder, or an
     * empty Intent when none is given.
     */
    public void sendNotification(Intent notificationIntent ) {
        PendingIntent resultPendingIntent;
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(reactContext);
        NotificationManager notificationManager = (NotificationManager) this.reactContext.getSystemService(Context.NOTIFICATION_SERVICE);
        if(notificationIntent!=null){
            stackBuilder.addNextIntent(notificationIntent);
            // ONE_SHOT lets the pending intent fire once; UPDATE_CURRENT replaces the extras of a
            // matching existing one.
            resultPendingIntent =stackBuilder.getPendingIntent(0,PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
        }else{
            resultPendingIntent = PendingIntent.getActivity(reactContext, 0,
                    new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String channelId = reactContext.getString(R.string.app_name)+"_trip";
        if (notificationManager.getNotificationChannel(channelId) == null) {
            NotificationChannel channel = new NotificationChannel(channelId,reactContext.getString(R.string.app_name), NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(reactContext, channelId);
        mBuilder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(reactContext.getString(R.string.app_name))
                .setContentText("You have new trip request")
                .setContentIntent(resultPendingIntent)
                .setAutoCancel(true)
                .setOngoing(false);


        if (notificationManager != null) {
            // The fixed id 456 means a repeat call replaces this method's earlier notification.
            notificationManager.notify(456, mBuilder.build());
        }


    }
    @ReactMethod
    public void openUserApp( String appName) {
        // getLaunchIntentForPackage returns null when the package has no launcher entry, and that
        // is treated as not installed.
        PackageManager manager = reactContext.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(appName);
        if (intent != null) {
            // NEW_TASK is required in both branches because the start comes from a non-activity
            // context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Not installed: open its store page
             intent = new Intent(Intent.ACTION_VIEW);
             intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
             intent.setData(Uri.parse("market://details?id=" + appName));
        }
        reactContext.startActivity(intent);
    }

    @ReactMethod
    public void isAppInstalled(String appPackage,Promise promise){
        PackageManager manager = reactContext.getPackageManager();
        Intent intent = manager.getLaunchIntentForPackage(appPackage);
        // Resolves true only for packages that expose a launch intent, so an installed app with no
        // launcher activity reports false.
        promise.resolve(intent != null);
    }

    @Override
    public String getName() {
        // JavaScript finds this module under the name returned here, "AwsUtils", not under
        // REACT_CLASS.
        return "AwsUtils";
    }

    @ReactMethod
    public void requestPhoneNumbers( Promise promise) {
        phoneCallback = promise;
        // The Credentials API client is used only to build the hint picker intent.
        GoogleApiClient apiClient = new GoogleApiClient.Builder(reactContext)
                .addApi(Auth.CREDENTIALS_API)
                .build();

        // The hint request asks for phone-number identifiers, so the picker offers phone numbers.
        HintRequest hintRequest = new HintRequest.Builder()
                .setPhoneNumberIdentifierSupported(true)
                .build();
        PendingIntent intent = Auth.CredentialsApi.getHintPickerIntent(apiClient, hintRequest);
        try {
            if (reactContext.getCurrentActivity() != null) {
                // The intent sender is started from the current activity, so its result comes back
                // through the listener, where request code 120 selects the phone branch.
                reactContext.getCurrentActivity().startIntentSenderForResult(intent.getIntentSender(), 120, null, 0, 0, 0);
            } else {
                promise.reject(new Throwable("No current activity"));
            }
        } catch (IntentSender.SendIntentException e) {
            promise.reject(e);
        }

    }
    @ReactMethod
    public void checkForPlayStoreUpdate( Promise promise) {
        AppUpdateManager appUpdateManager = AppUpdateManagerFactory.create(reactContext);

        Task<AppUpdateInfo> appUpdateInfoTask = appUpdateManager.getAppUpdateInfo();
        Log.d("AwsUtilsModule","Checking for updates");
        appUpdateInfoTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Resolves the raw UpdateAvailability code as soon as the info arrives, before any
                // update flow starts, so JavaScript learns only whether an update exists.
                promise.resolve(appUpdateInfo.updateAvailability());
                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    Log.d("AwsUtilsModule","Update available");
                    // Prefer a flexible update; fall back to an immediate one
                    try {
                        // FLEXIBLE is used when allowed, otherwise IMMEDIATE, and the flow is
                        // launched from the current activity.
                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, !appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE) ? AppUpdateType.IMMEDIATE : AppUpdateType.FLEXIBLE, reactContext.getCurrentActivity(), 101);
                    } catch (IntentSender.SendIntentException e) {
                        e.printStackTrace();
                    }
                    // Waits for the flexible download to finish, then unregisters itself so the
                    // install prompt is offered only once.
                    appUpdateManager.registerListener(new InstallStateUpdatedListener() {
                        @Override
                        public void onStateUpdate(InstallState installState) {
                            if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                                appUpdateManager.unregisterListener(this);
                                showAlertForUpdate(appUpdateManager);
                            }
                        }
                    });
                }
                else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    // An update that was downloaded earlier but never installed also gets the
                    // install prompt.
                    showAlertForUpdate(appUpdateManager);
                }
            }
        });
                // Failures to fetch the update info are only logged.
                appUpdateInfoTask.addOnFailureListener(e -> {
                    e.printStackTrace();
                    Log.d("AwsUtilsModule","Update Error");
                });
    }
    private void showAlertForUpdate(AppUpdateManager appUpdateManager) {
        // A dialog needs a live activity window, so nothing is shown when the activity is missing,
        // finishing or destroyed.
        if (reactContext != null && reactContext.getCurrentActivity() != null
                && !reactContext.getCurrentActivity().isFinishing() && !reactContext.getCurrentActivity().isDestroyed()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(reactContext.getCurrentActivity());
            builder.setTitle("Install Now");
            builder.setCancelable(true);
            builder.setMessage(reactContext.getString(R.string.app_name)+" just downloaded an update");
            builder.setPositiveButton("Install", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // completeUpdate installs the downloaded update and restarts the app.
                    appUpdateManager.completeUpdate();
                }
            });
            builder.show();
        }
    }
    @ReactMethod
    public void getLastLatestLocation( final Promise promise){
        // getLastLocation returns the cached fix, which is null when none is known; that case
        // rejects instead of resolving empty coordinates, and task failures reject with the task's
        // exception.
        Utils.getFusedLocationProviderClient(reactContext).getLastLocation()
                .addOnSuccessListener(location -> {
                    if (location == null) {
                        promise.reject(new Throwable("No location is known"));
                        return;
                    }
                    WritableMap map = Arguments.createMap();
                    map.putDouble("latitude", location.getLatitude());
                    map.putDouble("longitude", location.getLongitude());
                    promise.resolve(map);
                })
                .addOnFailureListener(promise::reject);
    }

}
