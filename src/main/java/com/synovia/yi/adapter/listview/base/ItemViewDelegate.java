/*
 * ItemViewDelegateManager asks each delegate's isForViewType in turn to pick one for an item, then
 * calls that delegate's convert to fill the row.
 */
package com.synovia.yi.adapter.listview.base;

import com.synovia.yi.adapter.listview.ViewHolder;

/**
 * Draws one kind of row of a MultiItemTypeAdapter: its layout, which items it takes, and how an
 * item fills the row.
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
