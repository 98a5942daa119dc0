/*
 * Adapts a HistoryAddressFragment to View.OnClickListener: create wraps the fragment, and each
 * click passes the clicked view to its handleClick, with nothing else stored.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryAddressClickListener implements View.OnClickListener {
    private final HistoryAddressFragment fragment;

    private HistoryAddressClickListener(final HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final HistoryAddressFragment fragment) {
        return new HistoryAddressClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
