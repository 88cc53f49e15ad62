/*
 * Two Robolectric checks of app start-up. The first checks that the React context of
 * MainApplication's host answers each of the three module names with a module reporting that same
 * name, and reports MainActivity as current once it is set up. The second checks that
 * TempActivity's window shows over the lock screen and that the activity asks to start
 * MainActivity.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;

import com.facebook.react.bridge.ReactApplicationContext;
import com.velvomex.mqtt.TempActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void everyModuleIsReachableByNameAndMainActivityBecomesCurrent() {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        ReactApplicationContext context = app.getReactNativeHost().getReactInstanceManager().getCurrentReactContext();
        assertEquals("AwsUtils", context.getNativeModule("AwsUtils").getName());
        assertEquals("Mqtt", context.getNativeModule("Mqtt").getName());
        assertEquals("DataDog", context.getNativeModule("DataDog").getName());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // assertSame needs the very instance that Robolectric created, not just an activity of the
        // same class.
        assertSame(activity, context.getCurrentActivity());
    }

    @Test
    public void tempActivityShowsOverTheLockScreenAndBringsUpMainActivity() {
        TempActivity activity = Robolectric.setupActivity(TempActivity.class);
        int flags = activity.getWindow().getAttributes().flags;
        // Masking keeps only that flag, so other window flags set on the activity do not affect
        // the check.
        assertEquals(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED, flags & WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }
}
