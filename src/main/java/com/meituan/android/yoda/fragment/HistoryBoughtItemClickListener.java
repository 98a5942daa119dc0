/*
 * Binds one history row to its adapter's click handling. create captures the HistoryAdapter, the
 * ItemWrapper and the ItemViewHolder, kept in the field named position, and each click calls
 * onItemClick with those three plus the clicked view. Since item and holder are fixed at create, a
 * holder rebound to another item needs a new listener or clicks report the old item.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryBoughtItemClickListener implements View.OnClickListener {
    private final HistoryBoughtFragment.HistoryAdapter host;
    private final HistoryBoughtFragment.ItemWrapper item;
    private final HistoryBoughtFragment.ItemViewHolder position;

    private HistoryBoughtItemClickListener(final HistoryBoughtFragment.HistoryAdapter host,
                                           final HistoryBoughtFragment.ItemWrapper item,
                                           final HistoryBoughtFragment.ItemViewHolder position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(final HistoryBoughtFragment.HistoryAdapter host,
                                              final HistoryBoughtFragment.ItemWrapper item,
                                              final HistoryBoughtFragment.ItemViewHolder position) {
        return new HistoryBoughtItemClickListener(host, item, position);
    }

    @Override
    public void onClick(final View view) {
        host.onItemClick(item, position, view);
    }

}
