/*
 * A thin static wrapper over android.util.Log that writes under one fixed tag.
 */
package com.zallerex.mobikeapp.util;

import android.util.Log;

/**
 * The app's log: debug and info go to the system log at their levels under one tag; log is the
 * plain form, written at debug level.
 */
public final class Logger {
    public static final String TAG = "zallerex";

    private Logger() {
    }

    public static void debug(String message) {
        // String.valueOf turns a null message into the text "null", because Log rejects a null
        // message.
        Log.d(TAG, String.valueOf(message));
    }

    public static void info(String message) {
        Log.i(TAG, String.valueOf(message));
    }

    public static void log(String message) {
        debug(message);
    }
}
