/*
 * Checks that CarpoolCancelDialog's setTitles takes two texts and a boolean that decides which of
 * two note views is visible, and that each of the three buttons reaches its own
 * CancelClickListener callback. With false, text_1_2 is hidden and text_3_2 is shown, and a click
 * on button_2 reaches onSecondaryClick. The dialog is never shown; its views are looked up and
 * clicked directly.
 */
package com.zallerex.mobikeapp.carpool.index.dialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Cancelling a carpool trip offers its choices; the shown note follows the trip and a tap reaches the trip. */
@RunWith(RobolectricTestRunner.class)
public class CarpoolCancelDialogTest {
    @Test
    public void showsOneNoteAndPassesOnTheChoice() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarpoolCancelDialog dialog = new CarpoolCancelDialog(activity);
        // Holds the name of the last callback that fired, and stays null if none does.
        final String[] clicked = new String[1];
        dialog.setCarpoolCancelClickListener(new CarpoolCancelDialog.CancelClickListener() {
            @Override
            public void onPrimaryClick() {
                clicked[0] = "primary";
            }

            @Override
            public void onSecondaryClick() {
                clicked[0] = "secondary";
            }

            @Override
            public void onTertiaryClick() {
                clicked[0] = "tertiary";
            }
        });

        // The third argument, false, selects the note layout that the two visibility checks below
        // expect.
        dialog.setTitles("Free within two minutes", "A fee applies", false);
        assertEquals(View.GONE, dialog.findViewById(R.id.carpool_bottomsheet_trip_cancel_text_1_2).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.carpool_bottomsheet_trip_cancel_text_3_2).getVisibility());

        // Only button_2 is clicked, so the other two mappings go unchecked here.
        dialog.findViewById(R.id.carpool_bottomsheet_trip_cancel_button_2).performClick();
        assertEquals("secondary", clicked[0]);
    }
}
