/*
 * Exercises the AwsUtils module's calls that rest on Google Play services and on the main
 * activity: Play services availability, the phone-number picker, the store update check and the
 * last known location. Each test opens MainActivity because the picker and update flows start from
 * it and report back through its activity results, which settle the pending promise. tearDown
 * withdraws any update offered through Store so later tests start with none.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.auth.api.credentials.Credential;
import com.google.android.play.core.appupdate.Store;
import com.velvomex.lambda.AwsUtilsModule;
import com.velvomex.services.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PlayServicesTest {
    private Host host;
    private AwsUtilsModule module;
    private MainActivity activity;

    @Before
    public void setUp() {
        // Clears the static location client kept in Utils so none from an earlier test in the same
        // JVM carries over to the location test.
        ReflectionHelpers.setStaticField(Utils.class, "fusedLocationProviderClient", null);
        host = new Host();
        module = host.module("AwsUtils");
        activity = host.openMainActivity();
    }

    @After
    public void tearDown() {
        Store.offerUpdate(false, false);
    }

    @Test
    public void playServicesAreAvailableOnlyWhenTheirPackageIsInstalled() {
        Host.Answer missing = new Host.Answer();
        module.isGooglePlayServiceAvailable(missing.promise);
        // Without the package installed, the check resolves false and leaves a dialog showing.
        assertEquals(false, missing.await());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // A package with the Play services name is enough for the next check to resolve true.
        shadowOf(host.app.getPackageManager()).installPackage(playServices);
        Host.Answer installed = new Host.Answer();
        module.isGooglePlayServiceAvailable(installed.promise);
        assertEquals(true, installed.await());
    }

    @Test
    public void thePickedPhoneNumberComesBackThroughTheActivityResult() {
        Host.Answer number = new Host.Answer();
        module.requestPhoneNumbers(number.promise);
        ShadowActivity.IntentSenderRequest picker = shadowOf(activity).getLastIntentSenderRequest();
        // The picker is launched as an intent sender with request code 120. A result delivered
        // under that code settles the pending promise.
        assertEquals(120, picker.requestCode);

        shadowOf(activity).callOnActivityResult(120, Activity.RESULT_CANCELED, new Intent());
        // A cancelled result rejects the promise.
        number.awaitRejection();

        // Each request settles its own promise, so a fresh Answer is needed for the second try.
        number = new Host.Answer();
        module.requestPhoneNumbers(number.promise);
        // A Credential in the OK result's extras resolves with its id under phone_number.
        Intent picked = new Intent().putExtra(Credential.EXTRA_KEY, new Credential("+919876543210"));
        shadowOf(activity).callOnActivityResult(120, Activity.RESULT_OK, picked);
        assertEquals("+919876543210", number.awaitMap().get("phone_number"));
    }

    @Test
    public void storeUpdateCheckAnswersTheAvailabilityAndRunsTheFlexibleFlow() {
        Host.Answer none = new Host.Answer();
        module.checkForPlayStoreUpdate(none.promise);
        // With no update offered, the check resolves 1 and starts nothing for result.
        assertEquals(1, none.await());
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        Store.offerUpdate(true, true);
        Host.Answer available = new Host.Answer();
        module.checkForPlayStoreUpdate(available.promise);
        // With an update offered, the check resolves 2 and starts the update flow for result with
        // request code 101.
        assertEquals(2, available.await());
        assertEquals(101, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        // The install prompt appears later than the promise settles, so the test waits for it.
        // Clicking its positive button must lead to Store reporting the update completed.
        Host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Install Now", shadowOf(prompt).getTitle());
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.waitFor(Store::updateCompleted);
    }

    @Test
    public void lastLocationIsTheLatestFixAndRejectsWithoutOne() {
        Host.Answer none = new Host.Answer();
        module.getLastLatestLocation(none.promise);
        // No fix has been simulated yet, so the call rejects.
        none.awaitRejection();

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(28.6315);
        fix.setLongitude(77.2167);
        fix.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) host.app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
        Host.Answer last = new Host.Answer();
        module.getLastLatestLocation(last.promise);
        Map<String, Object> location = last.awaitMap();
        assertEquals(28.6315, location.get("latitude"));
        assertEquals(77.2167, location.get("longitude"));
    }
}
