/*
 * Builds the settings screen under Robolectric and confirms that its first menu row carries the
 * commonly-used-address string code. It then clicks that row by position and checks that the
 * recorded next intent targets SettingAddressActivity.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.model.data.MenuEntry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {

    /** The settings list's first row, the commonly used addresses, opens the address screen. */
    @Test
    public void addressRowOpensAddresses() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView rows = (ListView) ((ViewGroup) settings.findViewById(android.R.id.content)).getChildAt(0);
        // The row's code is a string resource id, so a reordered menu fails here before any click
        // happens.
        assertEquals(R.string.zallerex_commonly_address, ((MenuEntry) rows.getAdapter().getItem(0)).getCode());

        // The click passes a null view, so this works only while the item listener acts on the
        // position alone.
        rows.performItemClick(null, 0, 0);

        // Robolectric records started activities instead of launching them, and the recorded
        // intent's component class is what gets compared.
        assertEquals(SettingAddressActivity.class.getName(),
                shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }
}
