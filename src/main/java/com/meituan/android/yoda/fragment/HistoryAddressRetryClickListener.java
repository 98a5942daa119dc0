/*
 * Adapts a HistoryAddressFragment to View.OnClickListener for retries: create wraps the fragment,
 * and each click passes the clicked view to handleRetryClick, with no other state.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryAddressRetryClickListener implements View.OnClickListener {
    private final HistoryAddressFragment fragment;

    private HistoryAddressRetryClickListener(final HistoryAddressFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final HistoryAddressFragment fragment) {
        return new HistoryAddressRetryClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleRetryClick(view);
    }
}
