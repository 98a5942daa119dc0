/*
 * Passes three TabItems out of order to RideTabs.localizeTabs. It checks that they come back
 * sorted by their third argument, titled from the app's string resources instead of the given
 * titles, and with their selected flag kept.
 */
package com.zallerex.mobikeapp.car.trip;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.TabItem;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The main screen's ride tabs come in the server's order, named in the app's language. */
@RunWith(RobolectricTestRunner.class)
public class RideTabsTest {
    @Test
    public void ordersTabsAndNamesThemLocally() {
        Context context = RuntimeEnvironment.getApplication();
        // The third arguments 3, 1 and 2 fix the order bike, carpool, taxi. The given titles are
        // replaced by resource strings.
        List<TabItem> tabs = RideTabs.INSTANCE.localizeTabs(Arrays.asList(
                new TabItem("taxi", RideTabs.TAXI, 3, false, false),
                new TabItem("bike", RideTabs.BIKE, 1, false, true),
                new TabItem("pool", RideTabs.CARPOOL, 2, false, false)));

        assertEquals(context.getString(R.string.ridehailing_index_tab_bike), tabs.get(0).title);
        assertEquals(context.getString(R.string.ridehailing_index_tab_carpool), tabs.get(1).title);
        assertEquals(context.getString(R.string.ridehailing_index_tab_taxi), tabs.get(2).title);
        // Only bike was passed in as selected, and the flag survives the sort.
        assertEquals(true, tabs.get(0).isSelected);
    }
}
