/*
 * A utility class with one static native method, registered with Installer when the class is first
 * initialized.
 */
package com.zallerex.mobikeapp.pay.channel.utils;

import mt.protect.Installer;

public class ChannelUtils {
    static {
        Installer.installClass(ChannelUtils.class, 4194305);
    }

    public static native String a(String str);
}
