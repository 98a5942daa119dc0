/*
 * Every message goes under the single logcat tag "pike" with the caller's tag as a prefix, so
 * debug("conn", "up") logs "conn: up". Debug mode comes from PikeSwitch, so it is off until init
 * finds a debuggable app or setDebug turns it on.
 */
package com.dianping.sdk.pike;

import android.util.Log;

/**
 * Pike's log: debug and info go to logcat in debug mode only; warnings and the send-action lines
 * of log() always do.
 */
public class PikeLog {

    private static final String TAG = "pike";

    public static void debug(String tag, String msg) {
        if (PikeSwitch.isDebug()) {
            Log.d(TAG, tag + ": " + msg);
        }
    }

    public static void info(String tag, String msg) {
        if (PikeSwitch.isDebug()) {
            Log.i(TAG, tag + ": " + msg);
        }
    }

    public static void warn(String tag, String msg) {
        Log.w(TAG, tag + ": " + msg);
    }

    public static void log(String tag, String msg) {
        Log.i(TAG, tag + ": " + msg);
    }
}
