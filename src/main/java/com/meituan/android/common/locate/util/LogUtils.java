/*
 * Thin wrappers over android.util.Log under one fixed tag. Throwables are logged at warning level
 * with their stack trace, prefixed by the reporting class's simple name when one is given.
 */
package com.meituan.android.common.locate.util;

import android.util.Log;

/**
 * The location SDK's log: debug lines and caught throwables, under one tag.
 */
public class LogUtils {
    public static final String TAG = "Locate";

    public static void d(String msg) {
        // String.valueOf lets a null message be logged as "null" instead of throwing.
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(Throwable t) {
        Log.w(TAG, String.valueOf(t), t);
    }

    public static void log(Class<?> from, Throwable t) {
        Log.w(TAG, (from == null ? "" : from.getSimpleName() + ": ") + t, t);
    }
}
