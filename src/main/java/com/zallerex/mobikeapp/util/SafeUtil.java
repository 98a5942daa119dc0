/*
 * Exposes strings produced by native code in a bundled library, which is loaded once when this
 * class is first used.
 */
package com.zallerex.mobikeapp.util;

public class SafeUtil {
    public static native String getBKSString();

    public static native String getJniString(String obj);

    public static native String getQQID();

    public static native String getStripeKey();

    public static native String getWXID();

    public static native String getWxPayID();

    static {
        System.loadLibrary("native-lib");
    }
}
