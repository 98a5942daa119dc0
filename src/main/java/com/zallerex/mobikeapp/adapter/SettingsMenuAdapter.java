/*
 * Backs a ListView of menu entries with two row layouts, plain and switch, picked by each entry's
 * view type. setMenuEntries copies the entries into an internal list. getView inflates a row and
 * its holder on first use, then binds the title and divider and, for switch rows, the switch state
 * and listener from AppPreferences. Switch rows read and write their preference directly, so the
 * screen needs no click handling for them.
 */
package com.zallerex.mobikeapp.adapter;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 菜单列表 ListView适配器，支持普通项与开关项
 */
public class SettingsMenuAdapter extends BaseAdapter {
    /**
     * Checked in getView; without it no row is built.
     */
    private Context context;
    /**
     * Owned by the adapter: setMenuEntries copies into this list, so later changes to the caller's
     * list do not show.
     */
    private List<MenuEntry> menuEntries;

    public SettingsMenuAdapter(Context context) {
        this.menuEntries = new ArrayList<>();
        this.context = context;
    }

    /**
     * A null list is ignored and the old entries remain. Neither path notifies the view.
     */
    public void setMenuEntries(List<MenuEntry> menuEntries) {
        if (menuEntries != null) {
            // The isEmpty test only skips clearing an empty list; either way the list ends equal
            // to the new entries.
            if (!this.menuEntries.isEmpty()) {
                this.menuEntries.clear();
            }
            // Duplicate entries are kept, each as its own row.
            this.menuEntries.addAll(menuEntries);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // The value must stay the same for an entry, because getView compares it with SWITCH to
        // pick both the layout and the holder cast.
        return menuEntries.get(position).getItemViewType().value;
    }

    /**
     * One view type per enum constant. Each constant's value must lie in 0 to count - 1 for
     * ListView recycling.
     */
    @Override
    public int getViewTypeCount() {
        return MenuEntry.ItemViewType.values().length;
    }

    @Override
    public int getCount() {
        return menuEntries.size();
    }

    @Override
    public Object getItem(int position) {
        return menuEntries.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids are not stable across calls to setMenuEntries.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Without a context, the recycled view is returned unbound, which is null on a first
        // layout.
        if (context == null) {
            return convertView;
        }
        // Only a fresh row is inflated; a recycled convertView already carries the holder for its
        // type, since the ListView recycles views by type.
        if (convertView == null) {
            if (getItemViewType(position) == MenuEntry.ItemViewType.SWITCH.value) {
                // The parent is passed with attachToRoot false, so the row gets the list's layout
                // params without being added to it twice.
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_item_switch, parent, false);
                SwitchViewHolder switchViewHolder = new SwitchViewHolder();
                switchViewHolder.titleView = convertView.findViewById(R.id.setting_item_title);
                switchViewHolder.switchView = convertView.findViewById(R.id.list_item_switch);
                switchViewHolder.divider = convertView.findViewById(R.id.list_item_separator);
                // The holder is stored on the view, so a recycled row skips the findViewById
                // calls.
                convertView.setTag(switchViewHolder);
            } else {
                convertView = LayoutInflater.from(context).inflate(R.layout.setting_item, parent, false);
                MenuViewHolder menuViewHolder = new MenuViewHolder();
                menuViewHolder.titleView = convertView.findViewById(R.id.setting_item_title);
                menuViewHolder.divider = convertView.findViewById(R.id.list_item_separator);
                convertView.setTag(menuViewHolder);
            }
        }

        // The cast works for both row kinds because SwitchViewHolder extends MenuViewHolder.
        MenuViewHolder holder = (MenuViewHolder) convertView.getTag();
        // The same entry feeds both the common binding and the switch binding below.
        MenuEntry entry = menuEntries.get(position);
        if (entry != null) {
            // getCode is a string resource id; it is the row's title and, for switch rows, what
            // tells them apart.
            holder.titleView.setText(entry.getCode());
            // The divider shows only for entries built with setChecked.
            holder.divider.setVisibility(!entry.isChecked() ? View.GONE : View.VISIBLE);
        }

        //Switch list item
        if (getItemViewType(position) == MenuEntry.ItemViewType.SWITCH.value) {
            // A SWITCH row was built with a SwitchViewHolder, so this cast matches the tag.
            SwitchViewHolder switchViewHolder = (SwitchViewHolder) convertView.getTag();
            if (entry != null) {
                // The string resource code identifies the switch. Any switch other than nearby is
                // bound to auto-update.
                if (R.string.zallerex_nearby_switch == entry.getCode()) {
                    // The state is read from the preference on every bind, so the row shows
                    // changes made elsewhere.
                    switchViewHolder.switchView.setChecked(AppPreferences.getInstance().isNearbyUnlockEnabled());
                    // The listener is replaced on every bind, so a recycled switch writes to the
                    // preference of its current row.
                    switchViewHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        AppPreferences.getInstance().setNearbyUnlockEnabled(isChecked);
                    });
                } else {
                    switchViewHolder.switchView.setChecked(AppPreferences.getInstance().isAutoUpdate());
                    switchViewHolder.switchView.setOnCheckedChangeListener((buttonView, isChecked) -> {
                        AppPreferences.getInstance().setAutoUpdate(isChecked);
                    });
                }
            }
        }

        return convertView;
    }

    /**
     * Adds only the switch to the common holder, so the title and divider binding works on both
     * row kinds.
     */
    private class SwitchViewHolder extends MenuViewHolder {
        SwitchCompat switchView;
    }

    /**
     * The fields are filled once, when the row is inflated, and reused on every later bind.
     */
    private class MenuViewHolder {
        TextView titleView;
        View divider;
    }
}
