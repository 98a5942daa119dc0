/*
 * Gates Android logging behind one static switch that starts off; each log method writes under the
 * fixed tag only when logging is enabled and the text is non-null.
 */
package com.meituan.zallerex.ble.utils;

import android.util.Log;

public final class BleLog {

    private static String tag = "Ble";

    /**
     * The switch is static, so a call to setEnabled changes every later log call in the class.
     */
    private static boolean enabled = false;

    public static void setEnabled(boolean enabled) {
        BleLog.enabled = enabled;
    }

    public static void logInfo(String text) {
        if (enabled && text != null) {
            Log.i(tag, text);
        }
    }

    public static void logWarn(String text) {
        if (enabled && text != null) {
            Log.w(tag, text);
        }
    }

    public static void logError(String text) {
        if (enabled && text != null) {
            Log.e(tag, text);
        }
    }

}
