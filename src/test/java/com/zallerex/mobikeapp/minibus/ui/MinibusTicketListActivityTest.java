/*
 * Checks that MinibusTicketListActivity builds and sets up as a declared activity and that its
 * title is the fixed ticket-list text.
 */
package com.zallerex.mobikeapp.minibus.ui;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The minibus ticket list opens as a screen of the manifest, under its title. */
@RunWith(RobolectricTestRunner.class)
public class MinibusTicketListActivityTest {
    @Test
    public void opensWithTheTicketListTitle() {
        MinibusTicketListActivity activity =
                Robolectric.buildActivity(MinibusTicketListActivity.class).setup().get();
        // The title is compared as literal text, so changing the label breaks this check.
        assertEquals("车票列表", activity.getTitle().toString());
    }
}
