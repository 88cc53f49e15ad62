// Stand-in for the Datadog SDK's entry point: there is no intake to send to, so it keeps nothing; the
// loggers write to logcat.
package com.datadog.android;

import android.content.Context;

public class Datadog {
  public static void initialize(Context context, DatadogConfig config) {
  }

  public static void setVerbosity(int level) {
  }
}
