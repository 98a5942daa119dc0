/*
 * All callers share one logcat tag, so a tag "upload" with message "ok" appears as "upload: ok".
 */
package com.meituan.android.yoda.util;

import android.util.Log;

/**
 * The verification's debug log, under the tag "yoda" with the writer's tag before the message.
 */
public final class YodaLogger {

    private YodaLogger() {
    }

    public static void log(String tag, String message) {
        Log.d("yoda", tag + ": " + message);
    }
}
