/*
 * Debug-level messages and warning-level throwables go out under the tag Megrez; a null message is
 * logged as the text null.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.util.Log;

/**
 * The inertial engine's log.
 */
public class MegrezLog {
    public static final String TAG = "Megrez";

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void logThrowable(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }
}
