/*
 * Static factory mapping an int source to a PayChannel. It also supplies the default channel name
 * that PayWebDialog puts into its URLs.
 */
package com.zallerex.mobikeapp.pay.channel;

import mt.protect.Installer;

/**
 * 支付渠道生成工厂
 */

public class PayChannelFactory {

    static {
        Installer.installClass(PayChannelFactory.class, -1069547520);
    }

    public static native PayChannel getChannel(int source);

    public static native String getDefaultChannelName();
}
