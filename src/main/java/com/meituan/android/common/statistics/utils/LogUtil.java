/*
 * Wraps android.util.Log behind a global on/off switch and a level filter character. Each public
 * level method passes its letter to log, which writes only while the switch is on; with the filter
 * fixed at 'v', every level is admitted.
 */
package com.meituan.android.common.statistics.utils;

import android.util.Log;

import java.util.Arrays;

/**
 * Log工具类
 *
 */
public class LogUtil {
    /**
     * Starts false, so nothing is written until enable(true) is called.
     */
    private static boolean LOG_SWITCH = false;

    private static char LOG_TYPE = 'v';

    public static void enable(boolean enable) {
        LOG_SWITCH = enable;
    }

    public static boolean isLogEnabled() {
        return LOG_SWITCH;
    }

    public static void w(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), 'w', tr);
    }

    public static void e(String tag, Object msg, Throwable tr) {
        log(tag, msg.toString(), 'e', tr);
    }

    public static void d(String tag, Object msg) {
        log(tag, msg.toString(), 'd', null);
    }

    /**
     * Unlike the other level methods, this one skips a null tag or msg instead of calling toString
     * on it.
     */
    public static void i(String tag, Object msg) {
        if (tag != null && msg != null) {
            log(tag, msg.toString(), 'i', null);
        }
    }

    public static void v(String tag, Object msg) {
        log(tag, msg.toString(), 'v', null);
    }

    /**
     * 打印调试信息
     */
    public static void printDebugInfo(String tag, String... msg) {
        // Joins the strings with Arrays.toString, e.g. "a","b" becomes "[a, b]", and logs them at
        // debug level.
        LogUtil.d(tag, Arrays.toString(msg));
    }

    /**
     * Only error and warn pass the throwable on. Info is admitted by the 'd' or 'v' filter. A
     * level its filter does not admit falls through to Log.v instead of being dropped.
     */
    private static void log(String tag, String msg, char type, Throwable tr) {
        if (LOG_SWITCH) {
            if ('e' == type && ('e' == LOG_TYPE || 'v' == LOG_TYPE)) {
                Log.e(tag, msg, tr);
            } else if ('w' == type && ('w' == LOG_TYPE || 'v' == LOG_TYPE)) {
                Log.w(tag, msg, tr);
            } else if ('d' == type && ('d' == LOG_TYPE || 'v' == LOG_TYPE)) {
                Log.d(tag, msg);
            } else if ('i' == type && ('d' == LOG_TYPE || 'v' == LOG_TYPE)) {
                Log.i(tag, msg);
            } else {
                Log.v(tag, msg);
            }
        }
    }

}
