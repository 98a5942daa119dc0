/*
 * Checks that PeopleSelectDialog keeps its confirm button disabled until an item is picked.
 * Picking item3 and then confirming delivers 3 through onSelect. The dialog's views are used
 * without showing it.
 */
package com.zallerex.mobikeapp.carpool.index.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A carpool rider picks how many passengers ride; the count reaches the booking. */
@RunWith(RobolectricTestRunner.class)
public class PeopleSelectDialogTest {
    @Test
    public void confirmsThePickedPassengerCount() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PeopleSelectDialog dialog = new PeopleSelectDialog(activity);
        final int[] count = {0};
        dialog.setPeopleSelectlistener(new DialogListener() {
            @Override
            public void onConfirm() {
                // Writing -1 here means the final value of 3 proves onSelect wrote last, which
                // rules out onConfirm running after it.
                count[0] = -1;
            }

            @Override
            public void onSelect(int index) {
                count[0] = index;
            }
        });
        // Before anything is picked, the confirm button is disabled.
        assertFalse(dialog.findViewById(R.id.carpool_bottomsheet_common_button).isEnabled());

        // Clicking item3 gives index 3, so the value passed on is the count itself rather than a
        // zero-based position.
        dialog.findViewById(R.id.carpool_bottomsheet_common_item3).performClick();
        dialog.findViewById(R.id.carpool_bottomsheet_common_button).performClick();

        assertEquals(3, count[0]);
    }
}
