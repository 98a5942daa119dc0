/*
 * Callback receiving a pay result as an int code and a message.
 */
package com.zallerex.mobikeapp.pay.callback;

import mt.protect.MTProtect;

/**
 * 统一支付结果处理回调
 */
@MTProtect(withInner = true)
public interface PayCallback {

    void onResult(int stateCode, String resultMsg);
}
