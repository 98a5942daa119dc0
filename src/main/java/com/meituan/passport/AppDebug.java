/*
 * Process-wide debug flag kept in a static field; it is false until setDebug is called.
 */
package com.meituan.passport;

/**
 * Whether the passport runs in a debug build; debug builds print the steps of a login.
 */
public class AppDebug {
    private static boolean debug;

    public static boolean isDebug() {
        return debug;
    }

    public static void setDebug(boolean debug) {
        AppDebug.debug = debug;
    }
}
