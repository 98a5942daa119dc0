/*
 * Shows MenuEntry items as list rows. Each row's title is set from the entry's code, and a margin
 * view is shown only for entries marked checked. getIntent exposes the entry's Intent so a click
 * handler can start the matching screen.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.data.MenuEntry;

import java.util.ArrayList;
import java.util.List;

/**
 * 文件描述 菜单列表的适配器
 */
public class MenuAdapter extends BaseAdapter {
    private List<MenuEntry> entries = new ArrayList<>();
    private Context context;

    public MenuAdapter(Context context, List<MenuEntry> entries) {
        // Replaces the empty default list, so a null argument makes getCount throw
        // NullPointerException.
        this.entries = entries;
        this.context = context;
    }


    @Override
    public Object getItem(int position) {
        return getEntry(position);
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    public MenuEntry getEntry(int position) {
        return entries.get(position);
    }

    public Intent getIntent(int position) {
        return entries.get(position).getIntent();
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids do not tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates the layout only for a new row and caches the two views in its tag; recycled
        // rows reuse them through getTag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_customer_service, null);
            viewHolder.margin = convertView.findViewById(R.id.item_bound_margin);
            viewHolder.title = convertView.findViewById(R.id.item_title);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        MenuEntry entry = getEntry(position);
        // The code goes to setText as a string resource id; the factories in MenuEntries and
        // UserGuideMenus set it from R.string values.
        viewHolder.title.setText(entry.getCode());
        // Among MenuEntries and UserGuideMenus, only customerServiceEntry calls setChecked, so
        // only its row shows the margin.
        if (entry.isChecked()) {
            viewHolder.margin.setVisibility(View.VISIBLE);
        } else {
            viewHolder.margin.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        View margin;
        TextView title;
    }
}
