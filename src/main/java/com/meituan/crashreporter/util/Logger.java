/*
 * Writes a debug line to Logcat under the tag "CrashReporter", but only while
 * CrashReporter.debugEnabled is set.
 */
package com.meituan.crashreporter.util;

import android.util.Log;

import com.meituan.crashreporter.CrashReporter;

public class Logger {

    /**
     * 输出Debug日志（仅在SDK开启调试日志的前提下生效）
     */
    public static void debug(String msg) {
        if (CrashReporter.debugEnabled) {
            Log.d("CrashReporter", msg);
        }
    }
}
