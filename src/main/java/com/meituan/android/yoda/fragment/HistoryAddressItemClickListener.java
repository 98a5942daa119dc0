/*
 * Binds one list row's data to its adapter's click handling. create captures the AddressAdapter,
 * the SelectableItem and the AddressViewHolder, stored in the field named position, and each click
 * calls onItemClick with those three plus the clicked view. Item and holder are fixed at create,
 * so a holder rebound to another item needs a new listener or clicks still report the old item.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class HistoryAddressItemClickListener implements View.OnClickListener {
    private final HistoryAddressFragment.AddressAdapter host;
    private final HistoryAddressFragment.SelectableItem item;
    private final HistoryAddressFragment.AddressViewHolder position;

    private HistoryAddressItemClickListener(final HistoryAddressFragment.AddressAdapter host,
                                            final HistoryAddressFragment.SelectableItem item,
                                            final HistoryAddressFragment.AddressViewHolder position) {
        this.host = host;
        this.item = item;
        this.position = position;
    }

    public static View.OnClickListener create(final HistoryAddressFragment.AddressAdapter host,
                                              final HistoryAddressFragment.SelectableItem item,
                                              final HistoryAddressFragment.AddressViewHolder position) {
        return new HistoryAddressItemClickListener(host, item, position);
    }

    @Override
    public void onClick(View view) {
        host.onItemClick(item, position, view);
    }
}
