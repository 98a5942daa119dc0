/*
 * Adds a selection set on top of the base list adapter. Selected items are kept by value in
 * selectedItems, and the position-based methods look each item up with getItem before they add,
 * remove or test it. Every change calls notifyDataSetChanged, so the rows redraw their selected
 * state.
 */
package com.sankuai.android.favorite.rx.adapter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Class: BaseListAdapter
 * Package: com.sankuai.android.favorite.rx.adapter
 */
public abstract class BaseListAdapter<T> extends com.sankuai.android.spawn.base.BaseListAdapter<T> {

    /**
     * Membership uses equals, so an item stays selected when its position changes. addItem does
     * not check for duplicates.
     */
    List<T> selectedItems = new ArrayList<T>();

    public BaseListAdapter(Context context){
        super(context);
    }

    public void addItem(T item) {
        selectedItems.add(item);
        notifyDataSetChanged();
    }

    public boolean containsItem(T item) {
        return selectedItems.contains(item);
    }

    /**
     * List.remove drops only the first equal entry.
     */
    public void removeItem(T item) {
        selectedItems.remove(item);
        notifyDataSetChanged();
    }

    /**
     * Returns the live list, not a copy, so changes made through it skip notifyDataSetChanged.
     */
    public List<T> getSelectedItems() {
        return selectedItems;
    }

    public void clearItems() {
        selectedItems.clear();
        notifyDataSetChanged();
    }

    public void toggleItem(int position) {
        if (isSelected(position)) {
           deselectItem(position);
        } else {
           selectItem(position);
        }
    }

    public boolean isSelected(int position) {
        return containsItem(getItem(position));
    }

    public void selectItem(int position) {
        addItem(getItem(position));
    }

    public void deselectItem(int position) {
        removeItem(getItem(position));
    }

    public int getSelectedCount(){
        return getSelectedItems().size();
    }
}
