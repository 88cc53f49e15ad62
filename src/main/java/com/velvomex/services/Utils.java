/*
 * Static helpers shared across the app: a lazily created fused location client, a lazily
 * initialised Datadog logger, a log sender that stamps each entry with the local time, and a check
 * for whether a given service of this package is running. getDataLog must run before
 * sendDataDogLog has any effect, because sendDataDogLog logs only when the static logger is
 * already set.
 */
package com.velvomex.services;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.datadog.android.Datadog;
import com.datadog.android.DatadogConfig;
import com.datadog.android.log.Logger;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.velvomex.BuildConfig;
import com.velvomex.R;

import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

public class Utils {

  /** The company id that the app is built for, sent when the connect options give none. */
  public static final String COMMON_COMPANY_ID = BuildConfig.COMPANY_ID;

  private static FusedLocationProviderClient fusedLocationProviderClient;
  private static Logger dataDogLogger;
  private static Calendar calendar;

  /**
   * Returns null until the Context overload has run at least once.
   */
  public static FusedLocationProviderClient getFusedLocationProviderClient() {
    return fusedLocationProviderClient;
  }

  public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
    if (fusedLocationProviderClient == null) {
      fusedLocationProviderClient = LocationServices.getFusedLocationProviderClient(context);
    }

    return fusedLocationProviderClient;
  }

  /**
   * The first call initialises the Datadog SDK and builds the logger. Later calls return the same
   * logger and ignore their context argument.
   */
  public static Logger getDataLog(Context context){

    if (dataDogLogger == null) {

      Datadog.initialize(context, new DatadogConfig.Builder("<DATADOG_CLIENT_TOKEN>", "ReactNativeDriver", UUID.randomUUID()).setLogsEnabled(true).setServiceName("ReactNativeDriver").build());

      Datadog.setVerbosity(Log.DEBUG);

      dataDogLogger = new Logger.Builder()
          .setNetworkInfoEnabled(true)
          .setLogcatLogsEnabled(true)
          .setDatadogLogsEnabled(true)
          .setBundleWithTraceEnabled(true)
          .setServiceName("ReactNativeDriver")
          .setLoggerName(context.getString(R.string.app_name))
          .build();

      dataDogLogger.addTag("AppName", context.getString(R.string.app_name));
    }

    return dataDogLogger;
  }

  public static void sendDataDogLog(@NonNull String msg, @NonNull HashMap<String, Object> extraData, int logType) {
      // One Calendar is reused across calls and reset to the current time on each call.
      if (calendar == null)
          calendar = Calendar.getInstance();

      calendar.setTimeInMillis(System.currentTimeMillis());
      // Writes into the caller's map, replacing any existing "date_time" entry. Fields are not
      // zero-padded, so 09:05:03.007 becomes "9:5:3.7".
      extraData.put("date_time", "" + calendar.get(Calendar.HOUR_OF_DAY) +
          ':' + calendar.get(Calendar.MINUTE) + ':' + calendar.get(Calendar.SECOND) +
          '.' + calendar.get(Calendar.MILLISECOND));

      if (Utils.dataDogLogger != null) {
          // logType is an android.util.Log level. Any other value, such as Log.ASSERT, logs
          // nothing.
          switch (logType) {
              case Log.VERBOSE:
                  dataDogLogger.v(msg, null, extraData);
                  break;

              case Log.DEBUG:
                  dataDogLogger.d(msg, null, extraData);
                  break;

              case Log.INFO:
                  dataDogLogger.i(msg, null, extraData);
                  break;

              case Log.WARN:
                  dataDogLogger.w(msg, null, extraData);
                  break;

              case Log.ERROR:
                  dataDogLogger.e(msg, null, extraData);
                  break;
          }
      }
  }

  public static boolean isMyServiceRunning(Context context, Class<?> serviceClass) {
    ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // From Android O on, getRunningServices returns only the caller's own services, which still
    // covers this check.
    for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
      if (serviceClass.getName().equals(service.service.getClassName())) {
        // The package check keeps a class with the same name from another app from matching.
        if (context.getPackageName().equals(service.service.getPackageName())) {
          Log.e("isMyServiceRunning", serviceClass.getName() + " running true");
          return true;
        }
      }
    }

    // Both outcomes are logged at error level, so they appear under any logcat filter.
    Log.e("isMyServiceRunning", serviceClass.getName() + " running false");
    return false;
  }
}
