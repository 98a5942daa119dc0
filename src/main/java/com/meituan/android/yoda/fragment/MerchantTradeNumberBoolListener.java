/*
 * Adapts the generic EventListener to MerchantTradeNumber: onEvent casts the value to Boolean and
 * passes it to onStateChanged. A value of any other type throws ClassCastException at the cast.
 */
package com.meituan.android.yoda.fragment;

final class MerchantTradeNumberBoolListener implements com.meituan.android.yoda.interfaces.EventListener {
    private final MerchantTradeNumber fragment;

    private MerchantTradeNumberBoolListener(final MerchantTradeNumber fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.EventListener create(final MerchantTradeNumber fragment) {
        return new MerchantTradeNumberBoolListener(fragment);
    }

    @Override
    public void onEvent(final Object value) {
        fragment.onStateChanged((Boolean) value);
    }
}
