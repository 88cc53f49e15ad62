/*
 * Shows a draggable overlay button and a close target pinned near the bottom centre of the screen,
 * both added as overlay windows the first time the service is started. The button's touch listener
 * moves its window with the finger and shows the close target during a drag. While the button is
 * over the target, the target shakes. On release, the listener stops the service if the button was
 * dropped on the target, opens resumeClass if the gesture was a tap of at most 5 px, and otherwise
 * snaps the button to the nearer side edge. The listener and checkForClose share params, halfWidth
 * and height; onDestroy removes both windows.
 */
package com.velvomex.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.IBinder;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageButton;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velvomex.MainActivity;
import com.velvomex.R;

public class FloatingWidgetService extends Service {

  private WindowManager mWindowManagerClose;
  private WindowManager mWindowManager;
  private WindowManager.LayoutParams params;
  private View mBinding;
  private View mBindingClose;
  private AppCompatImageButton fab;
  private FloatingActionButton fabClose;
  private int halfWidth, height;
  private boolean isClosed = false;

  /**
   * Other code can replace this static to change which activity a tap on the button opens.
   */
  public static Class<?> resumeClass = MainActivity.class;
  /**
   * Makes the shake start once when the button enters the close zone and clear once when it
   * leaves, rather than restarting on every move event.
   */
  private boolean isAnimationStarted = false;

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    try {
      // Setup runs only while mBinding is null, so later start commands reuse the windows already
      // added instead of adding them again.
      if (mBinding == null) {
        mBinding = LayoutInflater.from(this).inflate(R.layout.layout_app_floating_button, null, false);
        mBindingClose = LayoutInflater.from(this).inflate(R.layout.layout_app_floating_close, null, false);

        //Add the view to the window.
        int windowType;
        // Overlay windows need TYPE_APPLICATION_OVERLAY from Android O on; earlier releases use
        // TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
          windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
          windowType = WindowManager.LayoutParams.TYPE_PHONE;
        }

        params = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            windowType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

        // With TOP|START gravity, x and y are pixel offsets of the window's top-left corner, the
        // same frame the drag math and checkForClose compare against the display size.
        params.gravity = Gravity.TOP | Gravity.START;
        params.x = 0;
        params.y = 100;

        WindowManager.LayoutParams paramsClose = new WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            windowType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSLUCENT);

        paramsClose.gravity = Gravity.CENTER | Gravity.BOTTOM;
        paramsClose.y = 50;

        mWindowManagerClose = (WindowManager) getSystemService(WINDOW_SERVICE);
        // The close window is added before the button window, so the button window sits above it
        // and stays visible when dragged over the target.
        mWindowManagerClose.addView(mBindingClose, paramsClose);

        mWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        mWindowManager.addView(mBinding, params);

        fabClose = mBindingClose.findViewById(R.id.fabClose);
        // The target stays hidden until a finger goes down on the button.
        fabClose.hide();

        Display display = mWindowManagerClose.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // halfWidth is both the threshold for edge snapping and the horizontal centre of the close
        // zone.
        halfWidth = size.x / 2;
        height = size.y;
        fab = mBinding.findViewById(R.id.fab);

        //set the click listener
        fab.setOnTouchListener(new View.OnTouchListener() {

          // These values are captured on ACTION_DOWN so each move places the window by the total
          // finger travel since the press, instead of adding up per-event deltas.
          private int initialX, initialY;
          private float initialTouchX, initialTouchY, startX, startY;
          private boolean isClick = true;

          @Override
          public boolean onTouch(View v, MotionEvent event) {

            switch (event.getAction()) {
              case MotionEvent.ACTION_DOWN:
                initialX = params.x;
                initialY = params.y;
                // Raw screen coordinates serve both click detection and the window movement:
                // view-relative ones barely change while the window follows the finger.
                startX = event.getRawX();
                startY = event.getRawY();
                isClick = true;
                initialTouchX = event.getRawX();
                initialTouchY = event.getRawY();

                fabClose.show();

                return true;
              case MotionEvent.ACTION_UP:
                if (checkForClose()) {
                  isClosed = true;
                  stopSelf();
                  return true;
                }
                // isClick is cleared for good once a move leaves the 5 px box, so a drag that
                // returns to its start point still does not count as a tap.
                if (isClick && isAClick(startX, event.getRawX(), startY, event.getRawY())) {
                  fabClose.hide();
                  resumeActivity(resumeClass);
                } else {
                  // Snaps by the window's left edge: with a 1080 px wide display, halfWidth is
                  // 540, so x = 600 becomes 1080 and x = 300 becomes 0.
                  params.x = params.x > halfWidth ? size.x : 0;
                  mWindowManager.updateViewLayout(mBinding, params);

                  fabClose.clearAnimation();
                  fabClose.hide();
                }
                return true;
              case MotionEvent.ACTION_MOVE:
                // For example, with initialX = 0 and a finger moving from raw x 200 to 350, x
                // becomes 150.
                params.x = initialX + Math.round(event.getRawX() - initialTouchX);
                params.y = initialY + Math.round(event.getRawY() - initialTouchY);
                mWindowManager.updateViewLayout(mBinding, params);

                if (isClick)
                  isClick = isAClick(startX, event.getRawX(), startY, event.getRawY());

                if (checkForClose()) {
                  if (!isAnimationStarted) {
                    startShakeAnimation();
                    isAnimationStarted = true;
                  }
                } else {
                  if (isAnimationStarted) {
                    fabClose.clearAnimation();
                    isAnimationStarted = false;
                  }
                }

                return true;
            }
            // Other actions, such as ACTION_CANCEL, are not consumed.
            return false;
          }
        });
      }
    } catch (Exception e) {
      // Any exception during setup, such as addView failing, is only printed, and the service
      // keeps running.
      e.printStackTrace();
    }

    // Returns Service's default start mode.
    return super.onStartCommand(intent, flags, startId);
  }

  /**
   * Counts as a tap only if both axes moved at most 5 px: a 5 px shift is still a tap, a 6 px
   * shift is not.
   */
  private boolean isAClick(float startX, float endX, float startY, float endY) {
    float differenceX = Math.abs(startX - endX);
    float differenceY = Math.abs(startY - endY);
    if (differenceX > 5 || differenceY > 5) {
      return false;
    }
    return true;
  }

  public FloatingWidgetService() {
  }

  @Nullable
  @Override
  public IBinder onBind(Intent intent) {
    // The service is only started, never bound.
    return null;
  }

  @Override
  public void onCreate() {
    super.onCreate();

    // Sets the app theme before any inflation so the Material FloatingActionButton in the overlay
    // layouts can resolve its theme attributes.
    setTheme(R.style.AppTheme);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();

    if (mBinding != null && mWindowManager != null) mWindowManager.removeView(mBinding);
    if (mBindingClose != null && mWindowManagerClose != null) mWindowManagerClose.removeView(mBindingClose);
  }

  private void startShakeAnimation() {
    // Moves from -10 to +10 px horizontally. CycleInterpolator(2) makes two back-and-forth swings
    // per 300 ms, repeated until clearAnimation is called.
    Animation shake = new TranslateAnimation(-10, 10, 0, 0);
    shake.setDuration(300);
    shake.setInterpolator(new CycleInterpolator(2));
    shake.setRepeatCount(Animation.INFINITE);
    fabClose.startAnimation(shake);
  }


  private boolean checkForClose() {
    // params.x is the button window's left edge. With halfWidth = 540 and a target 168 px wide,
    // the zone spans x from 400 (540 - 84 - 56) to 680. Vertically, y must be at least height
    // minus the target's bottom, its height, and a third of its height.
    return params.x >= halfWidth - fabClose.getWidth() / 2 - fabClose.getWidth() / 3
        && params.x <= halfWidth + fabClose.getWidth() / 2 + fabClose.getWidth() / 3
        && params.y >= height - (fabClose.getBottom()
        + fabClose.getHeight() + fabClose.getHeight() / 3);
  }

  private void resumeActivity(Class<?> activity) {
    Intent intent = new Intent(this, activity);
    // FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a service context.
    intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT |
        Intent.FLAG_ACTIVITY_NEW_TASK);

    intent.putExtra("is_from_notification", false);

    // With request code 0 and FLAG_UPDATE_CURRENT, each tap reuses the same PendingIntent and
    // replaces its extras. If sending fails as cancelled, the activity is started directly
    // instead.
    PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    try {
      pendingIntent.send();
    } catch (PendingIntent.CanceledException e) {
      e.printStackTrace();
      startActivity(intent);
    }
  }

  private void startForegroundNotification() {
  }

}
