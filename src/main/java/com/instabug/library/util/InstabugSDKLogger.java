/*
 * Each method passes the tag and message straight to the matching android.util.Log level, so
 * filtering follows Android's log rules. Only the error level accepts a throwable.
 */
package com.instabug.library.util;

import android.util.Log;

/**
 * The SDK's logger, writing to the Android log.
 */
public final class InstabugSDKLogger {

    private InstabugSDKLogger() {
    }

    public static void v(String tag, String message) {
        Log.v(tag, message);
    }

    public static void d(String tag, String message) {
        Log.d(tag, message);
    }

    public static void i(String tag, String message) {
        Log.i(tag, message);
    }

    public static void e(String tag, String message) {
        Log.e(tag, message);
    }

    public static void e(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
