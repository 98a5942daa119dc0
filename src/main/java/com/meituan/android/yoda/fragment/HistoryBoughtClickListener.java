/*
 * Adapts a HistoryBoughtFragment to View.OnClickListener: create wraps the fragment, and each
 * click passes the clicked view to its handleClick, with nothing else stored.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryBoughtClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment fragment;

    private HistoryBoughtClickListener(final HistoryBoughtFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final HistoryBoughtFragment fragment) {
        return new HistoryBoughtClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
