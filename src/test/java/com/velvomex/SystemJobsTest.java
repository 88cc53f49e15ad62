/*
 * Checks the AwsUtils module's calls into Android system services with MainActivity open. The
 * calls cover the overlay permission, the battery-optimisation exemption, trip notifications,
 * window flags, launching other apps, reverse geocoding, the payment signature and the payment
 * gateway. The DeviceGeocoder shadow stands in for the platform geocoder and returns whatever
 * results each test sets. tearDown sets Paid back to false so a paid state set by one test does
 * not reach the next.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.net.Uri;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.WindowManager;

import com.facebook.react.bridge.Arguments;
import com.velvomex.example.DeviceGeocoder;
import com.velvomex.lambda.AwsUtilsModule;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowSettings;

import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import payment.Paid;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceGeocoder.class)
public class SystemJobsTest {
    private Host host;
    private AwsUtilsModule module;
    private MainActivity activity;

    @Before
    public void setUp() {
        host = new Host();
        module = host.module("AwsUtils");
        activity = host.openMainActivity();
    }

    @After
    public void tearDown() {
        Paid.set(false);
    }

    @Test
    public void overlayPermissionIsAskedForAndSettledByTheActivityResult() {
        Host.Answer can = new Host.Answer();
        module.canDrawOverlays(can.promise);
        // By default Robolectric reports no overlay permission, so the check resolves false.
        assertEquals(false, can.await());

        Host.Answer refused = new Host.Answer();
        module.askForDispalayOverOtherAppsPermission(refused.promise);
        ShadowActivity.IntentForResult screen = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        assertEquals(1222, screen.requestCode);
        // The settings screen is started for result with request code 1222 from the activity
        // itself. FLAG_ACTIVITY_NEW_TASK stays clear, since Android returns no result to a start
        // made with it.
        assertEquals(0, screen.intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        // The outcome follows the permission state after the screen closes, not the result code.
        // RESULT_CANCELED with the permission still off rejects, while the same code after
        // setCanDrawOverlays(true) resolves true.
        refused.awaitRejection();

        Host.Answer allowed = new Host.Answer();
        module.askForDispalayOverOtherAppsPermission(allowed.promise);
        screen = shadowOf(activity).getNextStartedActivityForResult();
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
        assertEquals(true, allowed.await());
    }

    @Test
    public void batteryExemptionAndVendorAutostartScreenAreAskedForOnlyWhenNotExempt() {
        Intent exemption = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:com.velvomex"));
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "Exemption";
        // The package manager is given a settings activity for the exemption intent and a vendor
        // activity answering ACTION_MAIN, so both starts the module makes can resolve.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(exemption, settings);
        ComponentName vendor = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.optimize.process.ProtectActivity");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(vendor);
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(vendor, new IntentFilter(Intent.ACTION_MAIN));

        Host.Answer asked = new Host.Answer();
        module.checkForBatteryOptimizationPermission(asked.promise);
        // The app is not exempt yet, so the call resolves true and starts both screens.
        assertEquals(true, asked.await());
        // The newest start comes first: the vendor screen follows the exemption request.
        assertEquals(vendor, shadowOf(host.app).getNextStartedActivity().getComponent());
        Intent exemptionRequest = shadowOf(host.app).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, exemptionRequest.getAction());
        assertEquals("package:com.velvomex", exemptionRequest.getDataString());

        PowerManager power = (PowerManager) host.app.getSystemService(Context.POWER_SERVICE);
        // Once the package ignores battery optimisations, the call resolves false and starts
        // nothing.
        shadowOf(power).setIgnoringBatteryOptimizations("com.velvomex", true);
        Host.Answer exempt = new Host.Answer();
        module.checkForBatteryOptimizationPermission(exempt.promise);
        assertEquals(false, exempt.await());
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void openAppPostsTheFullScreenTripNotificationWithoutOverlayPermission() {
        module.openApp();
        // Without overlay permission openApp starts no activity. It posts notification 564, which
        // carries a full-screen intent and the new-trip text.
        Notification trip = shadowOf(notifications()).getNotification(564);
        assertNotNull(trip.fullScreenIntent);
        assertEquals("You have new trip request", trip.extras.getString(Notification.EXTRA_TEXT));
        assertNull(shadowOf(host.app).getNextStartedActivity());

        ShadowSettings.setCanDrawOverlays(true);
        module.openApp();
        // With the permission granted, openApp starts MainActivity directly, with
        // FLAG_ACTIVITY_NEW_TASK set.
        Intent opened = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertTrue((opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void sendNotificationOpensTheGivenScreenThroughItsBackStack() {
        module.sendNotification(new Intent(host.app, MainActivity.class));
        Notification trip = shadowOf(notifications()).getNotification(456);
        assertEquals("Driver", trip.extras.getString(Notification.EXTRA_TITLE));
        // The pending intent holds an array of intents, as one built from a back stack does. Its
        // first entry is the MainActivity intent that was passed in.
        Intent opened = shadowOf(trip.contentIntent).getSavedIntents()[0];
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }

    @Test
    public void clearFlagsLetsTheLockScreenBackOver() {
        // The flag is set first so its removal is observable.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Host.Answer cleared = new Host.Answer();
        module.clearFlags(cleared.promise);
        assertEquals(true, cleared.await());
        assertEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);

        // Once the activity is finishing, clearFlags resolves false.
        activity.finish();
        Host.Answer finishing = new Host.Answer();
        module.clearFlags(finishing.promise);
        assertEquals(false, finishing.await());
    }

    @Test
    public void otherAppsAreLaunchedWhenInstalledElseTheirStorePageOpens() {
        Host.Answer missing = new Host.Answer();
        module.isAppInstalled("com.example.rider", missing.promise);
        assertEquals(false, missing.await());
        // When the package is not installed, openUserApp opens the store's details URI for it.
        module.openUserApp("com.example.rider");
        assertEquals("market://details?id=com.example.rider", shadowOf(host.app).getNextStartedActivity().getDataString());

        PackageInfo rider = new PackageInfo();
        rider.packageName = "com.example.rider";
        shadowOf(host.app.getPackageManager()).installPackage(rider);
        ComponentName launcher = new ComponentName("com.example.rider", "com.example.rider.Main");
        shadowOf(host.app.getPackageManager()).addActivityIfNotPresent(launcher);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        // Installing the package and giving it a launcher activity lets a launch intent resolve,
        // so openUserApp starts that component.
        shadowOf(host.app.getPackageManager()).addIntentFilterForActivity(launcher, filter);

        Host.Answer installed = new Host.Answer();
        module.isAppInstalled("com.example.rider", installed.promise);
        assertEquals(true, installed.await());
        module.openUserApp("com.example.rider");
        assertEquals(launcher, shadowOf(host.app).getNextStartedActivity().getComponent());
    }

    @Test
    public void getAddressJoinsTheAddressLinesOrElseTheParts() {
        Address lines = new Address(Locale.US);
        lines.setAddressLine(0, "Rajiv Chowk");
        lines.setAddressLine(1, "New Delhi");
        lines.setSubLocality("Connaught Place");
        DeviceGeocoder.setResults(Collections.singletonList(lines));
        Host.Answer byLines = new Host.Answer();
        module.getAddress(28.63, 77.21, byLines.promise);
        Map<String, Object> address = byLines.awaitMap();
        // With address lines present, they are joined by commas without spaces, and the
        // sub-locality becomes area.
        assertEquals("Rajiv Chowk,New Delhi", address.get("address"));
        assertEquals("Connaught Place", address.get("area"));

        Address parts = new Address(Locale.US);
        parts.setFeatureName("12");
        parts.setLocality("New Delhi");
        parts.setAdminArea("Delhi");
        parts.setCountryName("India");
        DeviceGeocoder.setResults(Collections.singletonList(parts));
        Host.Answer byParts = new Host.Answer();
        module.getAddress(28.63, 77.21, byParts.promise);
        // Without address lines, the parts are comma-joined in a fixed order. A part this test
        // leaves unset is printed as the text null in the second place.
        assertEquals("12,null,New Delhi,Delhi,India", byParts.awaitMap().get("address"));

        DeviceGeocoder.setResults(Collections.emptyList());
        Host.Answer none = new Host.Answer();
        module.getAddress(0, 0, none.promise);
        // No geocoder results rejects the promise.
        none.awaitRejection();
    }

    @Test
    public void signatureIsTheSha512OfTheEightFieldsInOrder() {
        Host.Answer signature = new Host.Answer();
        // paymentFields is a HashMap with no fixed iteration order, so a match shows the module
        // concatenates the fields in its own fixed order.
        module.generateSHA512Signature(Arguments.makeNativeMap(paymentFields()), signature.promise);
        // sha512("secret150.00100200T-1001jsonhttps://example.com/returnsaleTrip 7")
        assertEquals("be676c3beb27972bdecdb77e6c08c4077a9bbc8cec4a6c3ca3dd7472fe518b18"
                + "c15328e087151541d54c9c00b94bf95ba4a50037bcdbb4c5c277a95789ff9b5e", signature.await());
    }

    @Test
    public void paymentGatewayAnswersUnpaidUnlessATestSetsItPaid() {
        Host.Answer unpaid = new Host.Answer();
        module.openNativePaymentGateway(Arguments.makeNativeMap(paymentFields()), unpaid.promise);
        Map<String, Object> answer = unpaid.awaitMap();
        // With Paid unset the gateway resolves unpaid and echoes the transactionId it was given.
        // Paid.set(true) flips the status to paid.
        assertEquals("unpaid", answer.get("status"));
        assertEquals("T-1001", answer.get("transactionId"));

        Paid.set(true);
        Host.Answer paid = new Host.Answer();
        module.openNativePaymentGateway(Arguments.makeNativeMap(paymentFields()), paid.promise);
        assertEquals("paid", paid.awaitMap().get("status"));
    }

    private static Map<String, Object> paymentFields() {
        Map<String, Object> fields = new HashMap<>();
        // Keys and values are paired by index, so both arrays must keep the same length and order.
        // The expected signature above depends on these exact values.
        String[] keys = {"merchant_transaction_password", "amount", "merchant_acc_no", "transactionId", "response_type",
                "return_url", "transaction_type", "description"};
        String[] values = {"secret", "150.00", "100200", "T-1001", "json", "https://example.com/return", "sale", "Trip 7"};
        for (int i = 0; i < keys.length; i++) fields.put(keys[i], values[i]);
        return fields;
    }

    private NotificationManager notifications() {
        return (NotificationManager) host.app.getSystemService(Context.NOTIFICATION_SERVICE);
    }
}
