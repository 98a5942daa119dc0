/*
 * Wraps android.util.Log so that a message is written only when DebugFlags.DEBUG is set and
 * Log.isLoggable allows the tag at that level. Written messages return Log's own result;
 * suppressed ones return -1.
 */
package com.meituan.android.common.kitefly.utils;

import android.util.Log;

import com.meituan.android.common.kitefly.DebugFlags;

public class KiteLog {

    public static int debug(String tag, String message) {
        if (isLoggable(tag, Log.DEBUG)&&DebugFlags.DEBUG) {
            return Log.d(tag, message);
        }
        return -1;
    }

    public static int debug(String tag, String message, Throwable error) {
        if (isLoggable(tag, Log.DEBUG)&&DebugFlags.DEBUG) {
            return Log.d(tag, message, error);
        }
        return -1;
    }

    public static int info(String tag, String message) {
        if (isLoggable(tag, Log.INFO)&&DebugFlags.DEBUG) {
            return Log.i(tag, message);
        }
        return -1;
    }

    public static int error(String tag, String message) {
        if (isLoggable(tag, Log.ERROR)&&DebugFlags.DEBUG) {
            return Log.e(tag, message);
        }
        return -1;
    }

    public static int error(String tag, String message, Throwable throwable) {
        if (isLoggable(tag, Log.ERROR)&&DebugFlags.DEBUG) {
            return Log.e(tag, message, throwable);
        }
        return -1;
    }

    /**
     * Log.isLoggable can throw IllegalArgumentException for tags longer than 23 characters on
     * older Android versions. Catching it turns such tags into "not loggable" instead of a crash.
     */
    private static boolean isLoggable(String tag, int level) {
        try {
            return Log.isLoggable(tag, level);
        } catch (Exception e) {
            return false;
        }
    }

}
