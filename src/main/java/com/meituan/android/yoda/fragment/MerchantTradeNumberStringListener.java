/*
 * Adapts the generic EventListener to MerchantTradeNumber: onEvent casts the value to String and
 * passes it to onTextChanged. A value of any other type throws ClassCastException at the cast.
 */
package com.meituan.android.yoda.fragment;

final class MerchantTradeNumberStringListener implements com.meituan.android.yoda.interfaces.EventListener {
    private final MerchantTradeNumber fragment;

    private MerchantTradeNumberStringListener(final MerchantTradeNumber fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.EventListener create(final MerchantTradeNumber fragment) {
        return new MerchantTradeNumberStringListener(fragment);
    }

    @Override
    public void onEvent(final Object value) {
        fragment.onTextChanged((String) value);
    }
}
