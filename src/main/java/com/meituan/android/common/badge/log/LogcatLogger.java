/*
 * Implements Logger by passing each call straight to android.util.Log at the matching priority.
 * errorWithThrowable uses the error level and adds the throwable's stack trace.
 */
package com.meituan.android.common.badge.log;

import android.util.Log;

public class LogcatLogger implements Logger {
    @Override
    public void info(String tag, String message) {
        Log.i(tag, message);
    }

    @Override
    public void debug(String tag, String message) {
        Log.d(tag, message);
    }

    @Override
    public void warn(String tag, String message) {
        Log.w(tag, message);
    }

    @Override
    public void error(String tag, String message) {
        Log.e(tag, message);
    }

    @Override
    public void errorWithThrowable(String tag, String message, Throwable t) {
        Log.e(tag, message, t);
    }
}
