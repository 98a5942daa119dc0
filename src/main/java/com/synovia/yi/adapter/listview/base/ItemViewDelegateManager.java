/*
 * Delegates are only ever appended, so a view type number returned earlier keeps naming the same
 * delegate, and getItemViewType and convert always agree.
 */
package com.synovia.yi.adapter.listview.base;

import com.synovia.yi.adapter.listview.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The delegates of one adapter, in the order they were added; an item goes to the first that
 * takes it, and its view type is that delegate's index.
 */
public class ItemViewDelegateManager<T> {
    private final List<ItemViewDelegate<T>> delegates = new ArrayList<>();

    public int getItemViewDelegateCount() {
        return delegates.size();
    }

    public ItemViewDelegateManager<T> addDelegate(ItemViewDelegate<T> delegate) {
        // A null delegate is dropped silently, so it takes no index and the count does not change.
        if (delegate != null) {
            delegates.add(delegate);
        }
        return this;
    }

    /**
     * If several delegates accept an item, the first one added wins; for example, with [text,
     * image] both accepting, the result is 0.
     */
    public int getItemViewType(T item, int position) {
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added that matches position=" + position + " in data source");
    }

    /**
     * viewType must be an index that getItemViewType returned; any other value makes the list
     * throw IndexOutOfBoundsException.
     */
    public ItemViewDelegate<T> getItemViewDelegate(int viewType) {
        return delegates.get(viewType);
    }

    /**
     * The delegate is chosen again by scanning the list rather than taken from a given view type,
     * so an item that no delegate accepts throws here too.
     */
    public void convert(ViewHolder holder, T item, int position) {
        delegates.get(getItemViewType(item, position)).convert(holder, item, position);
    }
}
