/*
 * Contract for a payment channel: pay an order, pay with a time value, or report availability.
 */
package com.zallerex.mobikeapp.pay.channel;

import android.app.Activity;

import mt.protect.MTProtect;

/**
 * 支付渠道接口
 */
@MTProtect(withInner = true)
public interface PayChannel {

    void pay(Activity activity, String orderId);

    void payWithTime(Activity activity, String orderId, long time);

    boolean isAvailable();
}
