/*
 * Forwards info and error messages, with an optional throwable, to android.util.Log, but only
 * while ActionState.debugEnabled is set; otherwise every call returns without logging.
 */
package com.meituan.snare;

import android.util.Log;

class DebugLog {

    public static void logInfo(String tag, String msg){
        if (!ActionState.debugEnabled)
            return;
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg){
        if (!ActionState.debugEnabled)
            return;
        Log.e(tag, msg);
    }

    public static void logErrorWithThrowable(String tag, String msg, Throwable tr){
        if (!ActionState.debugEnabled)
            return;
        Log.e(tag, msg, tr);
    }
}
