/*
 * Writes SDK errors to the Android log under one tag, the conditional forms only when their flag
 * is true; a throwable goes out with its stack trace.
 */
package com.synovia.yiconnect.im.common;

import android.util.Log;

/**
 * SDK log: error always writes, errorUnless writes only when its flag is set.
 */
public class YILogger {
    private static final String TAG = "YIConnect";

    public static void error(String message) {
        // A null message is logged as the text "null".
        Log.e(TAG, String.valueOf(message));
    }

    public static void errorUnless(String message, boolean enabled) {
        if (enabled) {
            error(message);
        }
    }

    public static void errorUnless(Throwable throwable, boolean enabled) {
        if (enabled) {
            Log.e(TAG, String.valueOf(throwable), throwable);
        }
    }
}
