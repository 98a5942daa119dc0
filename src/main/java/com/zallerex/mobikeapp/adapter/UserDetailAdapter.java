/*
 * Backs a list view with UserDetailItem rows from the caller's list. The adapter keeps a reference
 * to that list rather than a copy, so changes to it show only after notifyDataSetChanged.
 * Positions map straight into the list, while findItemByIndex searches each item's own index
 * field. Each item's isClickable decides whether its row takes clicks.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.UserDetailItem;

import java.util.List;

/**
 * The profile's rows: each shows its title and its content. Rows are found again by their index
 * (which row they are), since optional rows shift the positions.
 */
public class UserDetailAdapter extends BaseAdapter {
    private final List<UserDetailItem> items;
    private final LayoutInflater inflater;

    public UserDetailAdapter(List<UserDetailItem> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    /** The row of the given index, or null when the list has none. */
    public UserDetailItem findItemByIndex(int index) {
        // Linear scan in list order: with duplicate indexes the first match wins, and a missing
        // index gives null, which callers must check.
        for (UserDetailItem item : items) {
            if (item.index == index) {
                return item;
            }
        }
        return null;
    }

    public UserDetailItem getDetailItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids shift when rows are added or removed.
        return position;
    }

    @Override
    public boolean isEnabled(int position) {
        return items.get(position).isClickable;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses the recycled row when there is one; inflating against parent with attachToRoot
        // false lets the list attach it.
        View row = convertView != null ? convertView : inflater.inflate(R.layout.item_user_detail, parent, false);
        UserDetailItem item = items.get(position);
        ((TextView) row.findViewById(R.id.tv_user_detail_title)).setText(item.title);
        ((TextView) row.findViewById(R.id.tv_user_detail_content)).setText(item.content);
        return row;
    }
}
