/*
 * Checks that PriceDetailDialog updates its booking button's text when the isboy option is chosen,
 * and that clicking that button passes the choice to DialogToggleListener.onToggled and closes the
 * dialog.
 */
package com.zallerex.mobikeapp.carpool.index.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A carpool rider chooses whom to ride with; the choice reaches the booking and the dialog closes. */
@RunWith(RobolectricTestRunner.class)
public class PriceDetailDialogTest {
    @Test
    public void handsOnTheChosenCompanions() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PriceDetailDialog dialog = new PriceDetailDialog(activity);
        // A Boolean array stays null until the callback runs, so the final check also proves the
        // callback fired.
        final Boolean[] girl = new Boolean[1];
        dialog.setListener(new DialogToggleListener() {
            @Override
            public void onToggled(boolean toggled) {
                girl[0] = toggled;
            }
        });
        // The dialog is shown so that the isShowing check at the end can detect it being
        // dismissed.
        dialog.show();

        dialog.findViewById(R.id.ridehailing_carpool_isboy).performClick();
        TextView button = dialog.findViewById(R.id.ridehailing_carpool_index_bookingbtn);
        // Choosing the isboy option switches the button text to the matching string.
        assertEquals(activity.getString(R.string.carpool_sex_layout_button_boy), button.getText().toString());
        button.performClick();

        // After the isboy choice, onToggled receives false.
        assertEquals(Boolean.FALSE, girl[0]);
        assertFalse(dialog.isShowing());
    }
}
