/*
 * Tests the floating bubble by sending touch events straight to its view. Before each test, the
 * AwsUtils module's showBubble is called, FloatingWidgetService is started through Host, and the
 * close target and the bubble are taken from the two window views the service added. Each touch is
 * followed by idling the main looper, so the assertions see the handlers' effects, including
 * window moves and posted work.
 */
package com.velvomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.velvomex.lambda.AwsUtilsModule;
import com.velvomex.services.FloatingWidgetService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class BubbleTest {
    private Host host;
    private ServiceController<FloatingWidgetService> service;
    private View bubble;
    private View close;

    @Before
    public void showBubble() {
        host = new Host();
        ((AwsUtilsModule) host.module("AwsUtils")).showBubble();
        service = host.startService(FloatingWidgetService.class);
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf((WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE));
        // The test relies on the close target's view having been added to the window manager first
        // and the bubble's view second.
        close = windows.getViews().get(0).findViewById(R.id.fabClose);
        bubble = windows.getViews().get(1).findViewById(R.id.fab);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDraggedBubbleSnapsToTheNearerEdge() {
        assertEquals(View.GONE, close.getVisibility());
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(View.VISIBLE, close.getVisibility());
        touch(MotionEvent.ACTION_MOVE, 60, 40);
        // The finger moved by (50, 30), and the window is expected to move by the same amount, to
        // x 50 and y 130.
        assertEquals(50, params().x);
        assertEquals(130, params().y);
        touch(MotionEvent.ACTION_UP, 60, 40);
        // Released at x 50, nearer the left edge, the bubble snaps to x 0.
        assertEquals(0, params().x);

        touch(MotionEvent.ACTION_DOWN, 10, 10);
        touch(MotionEvent.ACTION_MOVE, 230, 10);
        touch(MotionEvent.ACTION_UP, 230, 10);
        // After a 220-pixel drag to the right it snaps to the right edge at x 320, and because
        // this was a drag, no activity is started.
        assertEquals(320, params().x);
        assertNull(shadowOf(host.app).getNextStartedActivity());

        // A drag in small steps: the window follows the finger, so the view-relative point hardly moves.
        touch(MotionEvent.ACTION_DOWN, 318, 110);
        // 54 moves of 4 pixels each, from x 314 down to x 102.
        for (int x = 314; x >= 102; x -= 4) touch(MotionEvent.ACTION_MOVE, x, 110);
        touch(MotionEvent.ACTION_UP, 102, 110);
        assertEquals(0, params().x);
        assertNull(shadowOf(host.app).getNextStartedActivity());
    }

    @Test
    public void theCloseTargetShakesUnderTheBubbleAndADropThereStopsTheService() {
        touch(MotionEvent.ACTION_DOWN, 0, 0);
        touch(MotionEvent.ACTION_MOVE, 160, 350);
        // While the bubble is over the close target, an animation runs on the target; moving off
        // it clears the animation.
        assertNotNull(close.getAnimation());
        touch(MotionEvent.ACTION_MOVE, 20, 350);
        assertNull(close.getAnimation());
        touch(MotionEvent.ACTION_MOVE, 160, 350);
        touch(MotionEvent.ACTION_UP, 160, 350);
        // A drop on the close target makes the service call stopSelf.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());

        ((AwsUtilsModule) host.module("AwsUtils")).hideBubble();
        // hideBubble records a stopService for FloatingWidgetService; destroying the service
        // afterwards removes both window views.
        assertEquals(FloatingWidgetService.class.getName(), shadowOf(host.app).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        assertTrue(((ShadowWindowManagerImpl) shadowOf((WindowManager) host.app.getSystemService(Context.WINDOW_SERVICE))).getViews().isEmpty());
    }

    @Test
    public void aTapResumesMainActivity() {
        touch(MotionEvent.ACTION_DOWN, 10, 10);
        // A movement of (3, 2) between down and up still counts as a tap.
        touch(MotionEvent.ACTION_UP, 13, 12);
        shadowOf(Looper.getMainLooper()).idle();
        Intent resumed = shadowOf(host.app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), resumed.getComponent().getClassName());
        // The default of true makes a missing extra fail as well, so the extra must be present and
        // false.
        assertFalse(resumed.getBooleanExtra("is_from_notification", true));
        Host.waitFor(() -> close.getVisibility() == View.GONE);
        // A tap leaves the service running.
        assertFalse(shadowOf(service.get()).isStoppedBySelf());
    }

    private WindowManager.LayoutParams params() {
        return (WindowManager.LayoutParams) bubble.getLayoutParams();
    }

    private void touch(int action, float x, float y) {
        MotionEvent event = MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0);
        // On screen at (x, y); within the bubble's window, which sits at the layout's position.
        event.setLocation(x - params().x, y - params().y);
        bubble.dispatchTouchEvent(event);
        // recycle returns the event to MotionEvent's pool once it has been dispatched.
        event.recycle();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
