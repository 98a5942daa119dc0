/*
 * Static wrappers over android.util.Log that emit a message only when its priority constant is at
 * least level.
 */
package com.dianping.base.push.pushservice;

import android.util.Log;

public class PushLog {

    /**
     * The default Integer.MAX_VALUE lets nothing through; setting Log.WARN (5) passes warn and the
     * error methods, and Log.DEBUG (3) enables all of them.
     */
    public static int level = Integer.MAX_VALUE;
    private static String defaultTag = "dppush";

    public static void debug(String tag, String msg) {
        if (Log.DEBUG >= level) {
            Log.d(tag, msg);
        }
    }

    public static void info(String tag, String msg) {
        if (Log.INFO >= level) {
            Log.i(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (Log.WARN >= level) {
            Log.w(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        if (Log.ERROR >= level) {
            Log.e(tag, msg);
        }
    }

    public static void errorWithException(String tag, String msg, Throwable tr) {
        if (Log.ERROR >= level) {
            Log.e(tag, msg, tr);
        }
    }

    public static void errorWithDefaultTag(String msg) {
        if (Log.ERROR >= level) {
            Log.e(defaultTag, msg);
        }
    }
}
