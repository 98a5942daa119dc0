/*
 * Reports a pay error by channel id and message through one native static method.
 */
package com.zallerex.mobikeapp.pay.channel;

import mt.protect.Installer;

/**
 * 支付报错上报
 */
public class PayErrorReporter {

    static {
        Installer.installClass(PayErrorReporter.class, -532676608);
    }

    public native static void reportError(int channelId, String message);
}
