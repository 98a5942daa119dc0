/*
 * Shows the dialog with six messages, taps items 1, 3, 4 and 6, taps item 3 again, then confirms.
 * It reads the string handed to the listener's selected callback.
 */
package com.zallerex.mobikeapp.taxi.bottomdialog;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.zallerex.mobikeapp.R;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A taxi rider picks at most three preset messages for the driver; the picks reach the trip. */
@RunWith(RobolectricTestRunner.class)
public class MessageDialogTest {
    @Test
    public void confirmsAtMostThreePickedMessages() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MessageDialog dialog = new MessageDialog(activity);
        dialog.showItems(Arrays.asList("Luggage", "Pet", "Child", "Call me", "Wait", "Hurry"));
        final String[] picked = new String[1];
        dialog.setMesseageListener(new MessageInputListener() {
            @Override
            public void onMessageSelected(String message) {
                picked[0] = message;
            }

            @Override
            public void onMessageCancelled() {
                picked[0] = null;
            }
        });

        // Items 1, 3 and 4 pick Luggage, Child and Call me. Item 6, Hurry, would be a fourth pick
        // and is refused. Tapping 3 again unpicks Child, leaving Luggage and Call me.
        dialog.findViewById(R.id.taxi_bottomsheet_msg_item1).performClick();
        dialog.findViewById(R.id.taxi_bottomsheet_msg_item3).performClick();
        dialog.findViewById(R.id.taxi_bottomsheet_msg_item4).performClick();
        dialog.findViewById(R.id.taxi_bottomsheet_msg_item6).performClick();
        dialog.findViewById(R.id.taxi_bottomsheet_msg_item3).performClick();
        dialog.findViewById(R.id.taxi_bottomsheet_msg_sure).performClick();

        // Each pick is followed by a comma, the last one included; had Hurry been accepted, it
        // would appear here too.
        assertEquals("Luggage,Call me,", picked[0]);
    }
}
