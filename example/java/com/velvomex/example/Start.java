/*
 * Runs as a JUnit test so that Robolectric's runner loads the app: main hands over the steps path
 * in a system property, and run boots the app, opens MainActivity, performs each step and calls
 * pump after it. pump alternates between advancing the main looper and calling dispatch. dispatch
 * carries out what the app asked Android to do (activity starts, service starts and service stops)
 * and prints what has newly appeared. The fields hold that state across steps: one controller per
 * activity or service class, plus the notifications, dialog and log position already reported, so
 * each of these is printed once.
 */
package com.velvomex.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.PromiseImpl;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.google.android.gms.auth.api.credentials.Credential;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.ToNumberPolicy;
import com.google.gson.reflect.TypeToken;
import com.velvomex.MainActivity;
import com.velvomex.MainApplication;
import com.velvomex.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSettings;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's part of the app, as React Native and Android would play it: boots MainApplication and
 * MainActivity under Robolectric, then runs the steps of a JSON file. A step is a JavaScript call,
 * {"call": "Module.method", "args": [...]}, or a device step, {"device": ...} (see README.md). It
 * starts the activities and services that the app starts, pumps the main looper, and prints every
 * promise settlement, every native_events event, started activities and services, notifications,
 * dialogs and the Datadog logger's logcat entries.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class Start {
    /**
     * LONG_OR_DOUBLE makes Gson read a JSON number as Long when it has no fraction and as Double
     * otherwise, so numbers here are cast to Number: "ms": 1500 arrives as Long 1500, and 2.5
     * arrives as Double 2.5.
     */
    private static final Gson gson = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
    /**
     * Keyed by activity class name; startActivity reuses an entry whose activity is not yet
     * destroyed.
     */
    private final Map<String, ActivityController<?>> activities = new HashMap<>();
    /**
     * Keyed by service class name; an entry lives from the first start of that service until
     * stopService removes it.
     */
    private final Map<String, ServiceController<?>> services = new HashMap<>();
    /**
     * dispatch prints a notification only when adding it here succeeds.
     */
    private final Set<Notification> notificationsSeen = new HashSet<>();
    /**
     * The last dialog printed; while the same dialog stays the latest, it is not printed again.
     */
    private Dialog dialogSeen;
    /**
     * Count of ShadowLog entries already examined, so each entry is looked at once however many
     * passes run.
     */
    private int logsSeen;
    private Application app;
    private ReactApplicationContext reactContext;
    /**
     * Pre-incremented for each start command, so start ids run 1, 2, 3 across all services.
     */
    private int startId;

    /**
     * args[0] must be the steps file path; it travels in a system property because JUnit creates
     * the test instance itself and run takes no parameters. The exit status is 0 only if the test
     * passed, and each failure's trace is printed first.
     */
    public static void main(String[] args) {
        System.setProperty("start.steps", args[0]);
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) System.out.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        reactContext = ((MainApplication) app).getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        // Each call to the handler prints args[0] as the event name and args[1] as JSON, then
        // returns null.
        reactContext.setJavaScriptHandler((proxy, method, args) -> {
            print("event " + args[0] + ": " + json(args[1]));
            return null;
        });
        print("app started: " + app.getClass().getName());
        // Launched through startActivity so that MainActivity is tracked in activities, like any
        // activity the app opens later; the pump after it, already settled and with no wait, runs
        // until a pass finds nothing new.
        startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setComponent(new ComponentName(app, MainActivity.class)));
        pump(new AtomicBoolean(true), 0);

        // The file must hold a JSON array of objects; each object is one step, and the steps run
        // in order.
        List<Map<String, Object>> steps = gson.fromJson(new String(Files.readAllBytes(Paths.get(System.getProperty("start.steps")))),
                new TypeToken<List<Map<String, Object>>>() { }.getType());
        for (Map<String, Object> step : steps) {
            // An empty line separates the output of consecutive steps.
            print("");
            // Device steps have nothing to await; only a call to a method taking a Promise yields
            // a flag that starts false.
            AtomicBoolean settled = new AtomicBoolean(true);
            if (step.containsKey("call")) {
                // A call without "args" passes an empty list, so every parameter that is not a
                // Promise gets null.
                settled = call((String) step.get("call"), (List<?>) step.getOrDefault("args", new ArrayList<>()));
            } else {
                device(step);
            }
            // The optional "ms" keeps pumping for at least that many milliseconds after the step,
            // even once the promise has settled.
            pump(settled, step.containsKey("ms") ? ((Number) step.get("ms")).longValue() : 0);
        }
        // Services still running are destroyed at the end, and the last pump prints whatever that
        // teardown caused.
        for (ServiceController<?> service : services.values()) service.destroy();
        pump(new AtomicBoolean(true), 0);
    }

    /** Calls the module's @ReactMethod with the JSON arguments, and a promise last where it takes one. */
    private AtomicBoolean call(String name, List<?> args) throws Exception {
        print("> " + name + json(args));
        // The name must have the form Module.method: "AwsUtils.showBubble" splits into the module
        // name AwsUtils and the method name showBubble.
        String[] parts = name.split("\\.");
        NativeModule module = reactContext.getNativeModule(parts[0]);
        Method method = null;
        // Only public methods annotated @ReactMethod match; if several share the name, the last
        // one that getMethods returns is used.
        for (Method candidate : module.getClass().getMethods()) {
            if (candidate.getName().equals(parts[1]) && candidate.isAnnotationPresent(ReactMethod.class)) method = candidate;
        }
        AtomicBoolean settled = new AtomicBoolean(true);
        // JSON arguments are matched to parameters by index, and a Promise parameter still uses up
        // its index: for (String, Promise) with args ["x"], the values are "x" and the promise.
        Class<?>[] types = method.getParameterTypes();
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            if (types[i] == Promise.class) {
                settled.set(false);
                // resolve prints its first value as JSON and reject prints its first value; either
                // one sets the flag that pump waits on, and the AtomicBoolean makes that flag
                // visible to the test thread when a module settles from another thread.
                values[i] = new PromiseImpl(
                        answer -> { print("  resolved: " + json(answer[0])); settled.set(true); },
                        error -> { print("  rejected: " + error[0]); settled.set(true); });
            } else {
                values[i] = convert(i < args.size() ? args.get(i) : null, types[i]);
            }
        }
        // The method runs synchronously on the test thread, and whatever it posts runs later in
        // pump; an exception it throws arrives wrapped in InvocationTargetException and fails the
        // test.
        method.invoke(module, values);
        return settled;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == ReadableMap.class) return Arguments.makeNativeMap((Map<String, Object>) value);
        if (type == ReadableArray.class) return Arguments.makeNativeArray((List<?>) value);
        return value;
    }

    /** The device steps: what the user or the system does. */
    @SuppressWarnings("unchecked")
    private void device(Map<String, Object> step) {
        String what = (String) step.get("device");
        // The whole step is printed before it runs.
        print("# " + what + " " + json(step));
        switch (what) {
            case "grant":
                shadowOf(app).grantPermissions((String) step.get("permission"));
                break;
            case "overlay":
                ShadowSettings.setCanDrawOverlays((Boolean) step.get("allowed"));
                break;
            case "location":
                // A GPS fix stamped with the current wall-clock time and elapsed-realtime time,
                // with accuracy 5 m and speed 0 unless the step gives one.
                Location location = new Location(LocationManager.GPS_PROVIDER);
                location.setLatitude(((Number) step.get("latitude")).doubleValue());
                location.setLongitude(((Number) step.get("longitude")).doubleValue());
                location.setSpeed(((Number) step.getOrDefault("speed", 0)).floatValue());
                location.setTime(System.currentTimeMillis());
                location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
                location.setAccuracy(5);
                shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
                break;
            case "geocoder":
                List<Address> addresses = new ArrayList<>();
                for (Map<String, Object> fields : (List<Map<String, Object>>) step.get("addresses")) {
                    Address address = new Address(Locale.getDefault());
                    List<String> lines = (List<String>) fields.getOrDefault("lines", new ArrayList<>());
                    for (int i = 0; i < lines.size(); i++) address.setAddressLine(i, lines.get(i));
                    address.setFeatureName((String) fields.get("feature"));
                    address.setSubLocality((String) fields.get("subLocality"));
                    address.setLocality((String) fields.get("locality"));
                    address.setAdminArea((String) fields.get("adminArea"));
                    address.setCountryName((String) fields.get("country"));
                    addresses.add(address);
                }
                DeviceGeocoder.setResults(addresses);
                break;
            // Registers another package with a launcher activity named after it: package "p" gets
            // p.MainActivity, answering MAIN with the categories LAUNCHER and DEFAULT.
            case "install":
                PackageInfo info = new PackageInfo();
                info.packageName = (String) step.get("package");
                shadowOf(app.getPackageManager()).installPackage(info);
                ComponentName launcher = new ComponentName(info.packageName, info.packageName + ".MainActivity");
                shadowOf(app.getPackageManager()).addActivityIfNotPresent(launcher);
                IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
                filter.addCategory(Intent.CATEGORY_LAUNCHER);
                filter.addCategory(Intent.CATEGORY_DEFAULT);
                shadowOf(app.getPackageManager()).addIntentFilterForActivity(launcher, filter);
                break;
            case "result":
                Intent data = new Intent();
                // With "credential", the result data carries a Credential built from that id under
                // Credential.EXTRA_KEY; requestCode and resultCode go to the current activity's
                // onActivityResult, so an activity must be current.
                if (step.containsKey("credential")) data.putExtra(Credential.EXTRA_KEY, new Credential((String) step.get("credential")));
                shadowOf(reactContext.getCurrentActivity()).callOnActivityResult(((Number) step.get("requestCode")).intValue(),
                        ((Number) step.get("resultCode")).intValue(), data);
                break;
            case "open":
                // Opens an activity by class name within the app's own package.
                startActivity(new Intent().setClassName(app, (String) step.get("activity")));
                break;
            // Does nothing itself; the step's "ms" field makes pump wait.
            case "wait":
                break;
            default:
                // An unknown step name ends the run with the test failing.
                throw new IllegalArgumentException("Unknown device step: " + what);
        }
    }

    /**
     * Runs the main looper, the activities and services that the app starts, and prints what shows,
     * until the step's promise settles and the wait is over (at most ten seconds beyond it).
     */
    private void pump(AtomicBoolean settled, long waitMillis) throws InterruptedException {
        // The loop continues while the limit has not passed and at least one of these holds: the
        // promise is unsettled, the wait has not ended, or the last pass saw something new. It
        // therefore stops at the first quiet pass after the wait once the promise has settled, or
        // ten seconds after the wait in any case. With a wait of 0 and a settled flag, a single
        // pass that finds nothing ends it.
        long end = System.currentTimeMillis() + waitMillis;
        long limit = end + 10000;
        boolean quiet = false;
        while (System.currentTimeMillis() < limit && (!settled.get() || System.currentTimeMillis() < end || !quiet)) {
            // Advances Robolectric's main looper clock by 20 ms, running whatever falls due; the
            // real sleep below gives background threads time to post back.
            shadowOf(Looper.getMainLooper()).idleFor(20, TimeUnit.MILLISECONDS);
            quiet = !dispatch();
            Thread.sleep(20);
        }
    }

    /** Answers the app's starts and stops; true when anything happened. */
    private boolean dispatch() {
        boolean any = false;
        Intent intent;
        // Each startActivity the app recorded is replayed through this class's startActivity.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            any = true;
            startActivity(intent);
        }
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            any = true;
            // Service intents need an explicit component, whose class name identifies the service.
            String name = intent.getComponent().getClassName();
            print("service started: " + name);
            // A started service keeps its controller, so a repeated start only delivers
            // onStartCommand with the new intent, flags 0 and the next start id.
            ServiceController<?> service = services.get(name);
            if (service == null) {
                service = Robolectric.buildService(Start.<Service>classNamed(name), intent).create();
                services.put(name, service);
            }
            service.withIntent(intent).startCommand(0, ++startId);
        }
        while ((intent = shadowOf(app).getNextStoppedService()) != null) {
            any = true;
            stopService(intent.getComponent().getClassName());
        }
        // Iterates over a copy because stopService removes entries from services.
        for (Map.Entry<String, ServiceController<?>> service : new ArrayList<>(services.entrySet())) {
            // Picks up services that called stopSelf.
            if (shadowOf(service.getValue().get()).isStoppedBySelf()) {
                any = true;
                stopService(service.getKey());
            }
        }
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each notification is printed once as title | text, with "(full screen)" added when it
        // has a full-screen intent.
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            if (notificationsSeen.add(notification)) {
                any = true;
                print("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " | "
                        + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                        + (notification.fullScreenIntent != null ? " (full screen)" : ""));
            }
        }
        // Only entries tagged with the app_name string are printed, and they do not set any, so
        // log output alone never prolongs pump.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        String datadogLogger = app.getString(R.string.app_name);
        for (; logsSeen < logs.size(); logsSeen++) {
            ShadowLog.LogItem log = logs.get(logsSeen);
            // log.type is an android.util.Log priority used as an index into this string: VERBOSE
            // 2 gives V, WARN 5 gives W, and ASSERT 7 gives A.
            if (log.tag.equals(datadogLogger)) print("logcat " + "??VDIWEA".charAt(log.type) + "/" + log.tag + ": " + log.msg);
        }
        // Only the latest dialog is checked, so when two appear within one pass, only the later
        // one is printed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog != dialogSeen && dialog.isShowing()) {
            any = true;
            dialogSeen = dialog;
            // An AlertDialog prints its title and message; any other dialog prints its class name.
            ShadowAlertDialog shadow = dialog instanceof AlertDialog ? shadowOf((AlertDialog) dialog) : null;
            print("dialog: " + (shadow == null ? dialog.getClass().getName() : shadow.getTitle() + " | " + shadow.getMessage()));
        }
        return any;
    }

    private void startActivity(Intent intent) {
        ComponentName component = intent.getComponent();
        // An intent with no component, or one naming another package, is only printed and never
        // launched.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            print("activity started outside the app: " + intent);
            return;
        }
        String name = component.getClassName();
        ActivityController<?> existing = activities.get(name);
        // A live activity of that class receives the intent through onNewIntent instead of a
        // second instance being created; a destroyed one is replaced.
        if (existing != null && !existing.get().isDestroyed()) {
            print("activity brought up: " + name);
            existing.newIntent(intent);
            return;
        }
        print("activity started: " + name);
        // setup takes the new activity through create, start and resume.
        activities.put(name, Robolectric.buildActivity(Start.<Activity>classNamed(name), intent).setup());
    }

    private void stopService(String name) {
        // An unknown name does nothing, so a service stopped twice prints only once.
        ServiceController<?> service = services.remove(name);
        if (service != null) {
            service.destroy();
            print("service stopped: " + name);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T> Class<T> classNamed(String name) {
        try {
            // The unchecked cast lets callers ask for Class<Activity> or Class<Service>; a missing
            // class ends the run with an IllegalArgumentException.
            return (Class<T>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private static String json(Object value) {
        // A ReadableMap is turned into a HashMap so the output shows its entries; other values go
        // to Gson as they are.
        if (value instanceof ReadableMap) value = ((ReadableMap) value).toHashMap();
        return gson.toJson(value);
    }

    /**
     * Synchronized so that lines from promise callbacks, the event handler and the test thread do
     * not interleave.
     */
    private static synchronized void print(String line) {
        System.out.println(line);
    }
}
