/*
 * Receives an untyped request result, casts it to SmsRequestCode and hands it to
 * MobileIndexFragment.onSmsCodeResult. A null passes through the cast, but a non-null result of
 * any other type makes it throw ClassCastException.
 */
package com.meituan.passport.login.fragment;

import com.meituan.passport.converter.ResultCallback;
import com.meituan.passport.pojo.response.SmsRequestCode;

final class MobileIndexSmsCodeCallback implements ResultCallback {
    private final MobileIndexFragment fragment;

    private MobileIndexSmsCodeCallback(MobileIndexFragment fragment){
        this.fragment = fragment;
    }

    public static ResultCallback create(MobileIndexFragment fragment) {
        return new MobileIndexSmsCodeCallback(fragment);
    }

    @Override
    public void onResult(Object obj){
        fragment.onSmsCodeResult((SmsRequestCode)obj);
    }
}
