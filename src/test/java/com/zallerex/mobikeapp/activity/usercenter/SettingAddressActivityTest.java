/*
 * Checks the commonly used address screen when only one place is stored. That place fills the
 * second row, and the first row is still listed with a blank title. The activity is fully built
 * through Robolectric, and its list is taken as the first child of the content frame.
 */
package com.zallerex.mobikeapp.activity.usercenter;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.ListView;

import com.zallerex.mobikeapp.model.data.CommonlyAddress;
import com.zallerex.mobikeapp.model.utils.AppPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SettingAddressActivityTest {

    /** The address screen lists the home slot, then the company slot, each from its stored place. */
    @Test
    public void listsHomeThenCompanySlot() {
        // Only one place is saved, so the first row has no stored place behind it and its title
        // must read as an empty string, not null.
        AppPreferences.getInstance().saveAddresses(Collections.singletonList(
                new CommonlyAddress(39.9, 116.4, "1 Office Road", 2, "Office")));

        SettingAddressActivity screen = Robolectric.buildActivity(SettingAddressActivity.class).setup().get();
        // The cast holds only while the screen's ListView is the first child of the content frame;
        // wrapping it in another layout would make this lookup fail.
        ListView rows = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);

        // There are two rows with a single place stored, so a slot with nothing stored still gets
        // a row.
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("", ((CommonlyAddress) rows.getAdapter().getItem(0)).title);
        assertEquals("Office", ((CommonlyAddress) rows.getAdapter().getItem(1)).title);
    }
}
