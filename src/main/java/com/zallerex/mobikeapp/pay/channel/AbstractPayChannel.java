/*
 * Base for pay channels. It implements payWithTime and isAvailable from PayChannel and leaves pay
 * to subclasses. It adds start, finish, order-id and result hooks, all native.
 */
package com.zallerex.mobikeapp.pay.channel;

import android.app.Activity;

import mt.protect.Installer;

/**
 * 抽象支付渠道
 */
public abstract class AbstractPayChannel implements PayChannel {

    static {
        Installer.installClass(AbstractPayChannel.class, -532676605);
    }

    @Override
    public native void payWithTime(Activity activity, String orderId, long time);

    public native void onPayStart();

    public native void onPayFinish();

    @Override
    public native boolean isAvailable();

    public native void setOrderId(String orderId);

    public native void setResult(String result, String type);
}
