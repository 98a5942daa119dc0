/*
 * Feeds SettingsMenuAdapter one plain row and one switch row and renders each through getView. The
 * switch row shows the nearby-unlock title and starts from the value in AppPreferences. Toggling
 * it writes the new value straight back to AppPreferences, and the plain row still shows its own
 * title.
 */
package com.zallerex.mobikeapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SettingsMenuAdapterTest {

    @Test
    public void theNearbySwitchRowShowsAndWritesItsPreference() {
        Context context = RuntimeEnvironment.getApplication();
        // AppCompat widgets such as SwitchCompat read their attributes from an AppCompat theme, so
        // the app theme is applied before any row is inflated.
        context.setTheme(R.style.AppTheme);
        // The preference is set to true first, so a checked switch shows the row read the stored
        // value rather than a default.
        AppPreferences.getInstance().setNearbyUnlockEnabled(true);
        SettingsMenuAdapter adapter = new SettingsMenuAdapter(context);
        adapter.setMenuEntries(Arrays.asList(
                new MenuEntry.MenuEntryBuilder().setCode(R.string.zallerex_guide_start).build(),
                new MenuEntry.MenuEntryBuilder().setCode(R.string.zallerex_nearby_switch)
                        .setItemViewType(MenuEntry.ItemViewType.SWITCH).build()));

        View row = adapter.getView(1, null, new FrameLayout(context));
        assertEquals(context.getString(R.string.zallerex_nearby_switch),
                ((TextView) row.findViewById(R.id.setting_item_title)).getText().toString());
        SwitchCompat toggle = row.findViewById(R.id.list_item_switch);
        assertTrue(toggle.isChecked());
        // Toggling writes the preference at once, and nothing else has to run before it reads
        // false.
        toggle.setChecked(false);
        assertFalse(AppPreferences.getInstance().isNearbyUnlockEnabled());

        // A fresh parent and no convertView mean the plain row is inflated from scratch, not
        // reused from the switch row.
        View plain = adapter.getView(0, null, new FrameLayout(context));
        assertEquals(context.getString(R.string.zallerex_guide_start),
                ((TextView) plain.findViewById(R.id.setting_item_title)).getText().toString());
    }
}
