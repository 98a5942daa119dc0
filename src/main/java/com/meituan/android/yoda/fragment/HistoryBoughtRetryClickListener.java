/*
 * Adapts a HistoryBoughtFragment to View.OnClickListener for retries: create wraps the fragment,
 * and each click passes the clicked view to handleRetryClick, with no other state.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryBoughtRetryClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtRetryClickListener(final HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final HistoryBoughtFragment fragment) {
        return new HistoryBoughtRetryClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleRetryClick(view);
    }
}
