/*
 * Thin wrappers over android.util.Log: errors go under the fixed tag Mqtt, and debug lines under
 * the caller's tag.
 */
package com.velvomex.mqtt;

import android.util.Log;

/**
 * Logcat output of the MQTT side.
 */
public class Logger {

    private static final String TAG = "Mqtt";

    public static void Error(String message) {
        Log.e(TAG, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
