/*
 * Declares two native static methods; the static block calls Installer.installClass during class
 * initialization, before either method runs.
 */
package com.zallerex.mobikeapp.net;

import android.content.Context;

import mt.protect.Installer;

@Deprecated
public class NetNativeBridge {
    static {
        Installer.installClass(NetNativeBridge.class, 2);
    }
    public static native Context a();

    public static native void a(String baseUrl, boolean debug);
}
