/*
 * Backs a BaseAdapter with one list that subclasses render in getView: setData swaps all rows,
 * addData appends a page, and both call notifyDataSetChanged so the list redraws.
 */
package com.zallerex.mobikeapp.minibus.base;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A list's rows: replaced by setData, extended page by page by addData.
 */
public abstract class BusListAdapter<T> extends BaseAdapter {
    private final List<T> items = new ArrayList<>();

    public void setData(List<T> data) {
        items.clear();
        // A null list throws NullPointerException here, after the old rows were already cleared.
        items.addAll(data);
        notifyDataSetChanged();
    }

    public void addData(List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
