/*
 * Builds the settings screen from six fixed entries. The work is done in showMenu, which the
 * user-manual screens reuse to show their own entries the same way.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.SettingsMenuAdapter;
import com.zallerex.mobikeapp.adapter.MenuEntryFactory;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.model.data.MenuEntry;

import java.util.Arrays;
import java.util.List;

/**
 * The settings the drawer opens: MenuEntryFactory's setting entries in a SettingsMenuAdapter list.
 */
public class SettingsActivity extends ZallerexActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.zallerex_settings_title);
        // The entries appear as rows in the order listed here.
        showMenu(this, Arrays.asList(
                MenuEntryFactory.createAddressEntry(this),
                MenuEntryFactory.createNearbySwitchEntry(this),
                MenuEntryFactory.createAutoUpdateEntry(this),
                MenuEntryFactory.createCheckUpdateEntry(this),
                MenuEntryFactory.createDisclaimerEntry(this),
                MenuEntryFactory.createAboutUsEntry(this)));
    }

    /**
     * Shows the entries as the screen's SettingsMenuAdapter list; a row opens its entry's screen, and an
     * implicit action with neither component nor data goes out as a broadcast.
     */
    static void showMenu(Activity activity, List<MenuEntry> entries) {
        // Each call replaces the activity's content with a new ListView and its own adapter.
        SettingsMenuAdapter adapter = new SettingsMenuAdapter(activity);
        adapter.setMenuEntries(entries);
        ListView list = new ListView(activity);
        list.setAdapter(adapter);
        // The entry is looked up through the adapter by position, so a tap always matches the row
        // shown.
        list.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = ((MenuEntry) adapter.getItem(position)).getIntent();
            // An entry without an intent is still shown but does nothing when tapped.
            if (intent == null) {
                return;
            }
            // Example: an intent with only an action, no class and no URI, is broadcast; one with
            // a URI but no class is started and resolved by the system.
            if (intent.getComponent() == null && intent.getData() == null) {
                activity.sendBroadcast(intent);
            } else {
                activity.startActivity(intent);
            }
        });
        // Set last, after the listener is wired, and it replaces any layout set earlier.
        activity.setContentView(list);
    }
}
