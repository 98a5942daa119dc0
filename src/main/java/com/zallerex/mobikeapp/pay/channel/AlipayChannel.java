/*
 * Alipay pay channel with a private constructor, a public static instance field and native
 * getInstance. It overrides pay, payWithTime and isAvailable natively.
 */
package com.zallerex.mobikeapp.pay.channel;

import android.app.Activity;

import mt.protect.Installer;

public class AlipayChannel extends AbstractPayChannel {

    public static AlipayChannel instance;

    static {
        Installer.installClass(AlipayChannel.class, -532676604);
    }

    /**
     * Private, so other classes get the channel through getInstance or the instance field.
     */
    private AlipayChannel() {

    }

    public static native AlipayChannel getInstance();

    @Override
    public native void pay(Activity activity, String orderId);

    @Override
    public native void payWithTime(Activity activity, String orderId, long time);

    @Override
    public native boolean isAvailable();
}
