/*
 * Callback reporting a pay-module event as a String id and int code.
 */
package com.zallerex.mobikeapp.pay.callback;

import mt.protect.MTProtect;

/**
 * 统一支付模块事件触发回调
 */
@MTProtect(withInner = true)
public interface PayEventCallback {

    void onEvent(String eventId, int code);
}
