/*
 * Adapts a MerchantTradeNumber to View.OnClickListener: create wraps the fragment, and each click
 * passes the clicked view to its handleClick, with nothing else stored.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class MerchantTradeNumberClickListener implements View.OnClickListener {
    private final MerchantTradeNumber fragment;

    private MerchantTradeNumberClickListener(final MerchantTradeNumber fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final MerchantTradeNumber fragment) {
        return new MerchantTradeNumberClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
