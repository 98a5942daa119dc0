/*
 * Writes the lock SDK's lines to the Android log, dropping null text at every level; debug lines
 * also wait for setDebugEnabled(true).
 */
package com.zallerex.blesdk.common;

import android.util.Log;

/**
 * The lock SDK's log, under one tag; debug lines only while debug logging is on.
 */
public final class BleLog {

    private static final String TAG = "BleSdk";
    /**
     * Static, so one switch governs every caller in the process; off until set.
     */
    private static boolean debugEnabled = false;

    private BleLog() {
    }

    public static void setDebugEnabled(boolean enabled) {
        debugEnabled = enabled;
    }

    public static void debug(String text) {
        if (debugEnabled && text != null) {
            Log.d(TAG, text);
        }
    }

    public static void info(String text) {
        if (text != null) {
            Log.i(TAG, text);
        }
    }

    public static void warn(String text) {
        if (text != null) {
            Log.w(TAG, text);
        }
    }

    public static void error(String text) {
        if (text != null) {
            Log.e(TAG, text);
        }
    }
}
