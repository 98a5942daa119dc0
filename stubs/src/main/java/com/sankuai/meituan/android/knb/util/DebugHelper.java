// Stand-in for the web container's util (com.sankuai.meituan.android.knb.util): debug switch.
package com.sankuai.meituan.android.knb.util;

import android.util.Log;

public class DebugHelper {

    private static final DebugHelper INSTANCE = new DebugHelper();

    public static DebugHelper getInstance() {
        return INSTANCE;
    }

    /**
     * On when the device's log level for the tag "KnbDebug" is DEBUG or lower
     * (adb shell setprop log.tag.KnbDebug DEBUG).
     */
    public boolean isEnabled() {
        return Log.isLoggable("KnbDebug", Log.DEBUG);
    }
}
