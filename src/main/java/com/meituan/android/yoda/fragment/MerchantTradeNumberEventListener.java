/*
 * Adapts the argument-free EventCallback to MerchantTradeNumber: each onEvent calls handleEvent on
 * the fragment captured by create, passing no value and keeping no state.
 */
package com.meituan.android.yoda.fragment;

final class MerchantTradeNumberEventListener implements com.meituan.android.yoda.interfaces.EventCallback {
    private final MerchantTradeNumber fragment;

    private MerchantTradeNumberEventListener(final MerchantTradeNumber fragment) {
        this.fragment = fragment;
    }

    public static com.meituan.android.yoda.interfaces.EventCallback create(final MerchantTradeNumber fragment) {
        return new MerchantTradeNumberEventListener(fragment);
    }

    @Override
    public void onEvent() {
        fragment.handleEvent();
    }
}
