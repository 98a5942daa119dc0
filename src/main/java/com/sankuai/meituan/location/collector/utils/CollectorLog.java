/*
 * Static wrappers over android.util.Log under one tag. log writes at debug, logException at
 * warning and logError at error. The variants that take a class use its simple name as the message
 * and fall back to a fixed word when the class is null.
 */
package com.sankuai.meituan.location.collector.utils;

import android.util.Log;

/**
 * The collector's log, on logcat under the tag "LocationCollector". Errors carry the class they
 * were caught in.
 */
public class CollectorLog {

    private static final String TAG = "LocationCollector";

    public static void log(String msg) {
        Log.d(TAG, msg == null ? "null" : msg);
    }

    public static void log(Throwable e) {
        Log.d(TAG, "exception", e);
    }

    public static void logException(Throwable e) {
        Log.w(TAG, "exception", e);
    }

    public static void logError(Throwable e) {
        Log.e(TAG, "error", e);
    }

    public static void logError(Class<?> cls, Throwable e) {
        Log.e(TAG, cls == null ? "error" : cls.getSimpleName(), e);
    }

    public static void logException(Class<?> cls, Throwable e) {
        Log.w(TAG, cls == null ? "exception" : cls.getSimpleName(), e);
    }
}
