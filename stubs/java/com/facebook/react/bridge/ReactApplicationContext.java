// Stand-in for React Native's ReactApplicationContext: a ReactContext on the application.
package com.facebook.react.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class ReactApplicationContext extends ReactContext {
  public ReactApplicationContext(Context context) {
    super(context.getApplicationContext());
  }

  public boolean startActivityForResult(Intent intent, int code, Bundle bundle) {
    Activity activity = getCurrentActivity();
    // With no current activity this returns false; React Native asserts an activity and throws
    // instead.
    if (activity == null) return false;
    activity.startActivityForResult(intent, code, bundle);
    return true;
  }
}
