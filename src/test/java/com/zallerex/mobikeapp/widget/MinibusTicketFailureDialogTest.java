/*
 * Shows the minibus ticket failure dialog and checks three things. The title comes from a fixed
 * string resource, the message is the text passed in, and tapping OK runs the listener given to
 * the constructor.
 */
package com.zallerex.mobikeapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MinibusTicketFailureDialogTest {

    @Test
    public void showsTheFailureAndHandsTheTapOn() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        // An AtomicBoolean lets the lambda set a flag, since captured locals must be effectively
        // final.
        AtomicBoolean confirmed = new AtomicBoolean();
        MinibusTicketFailureDialog dialog = new MinibusTicketFailureDialog(activity, false, "Seat taken",
                v -> confirmed.set(true));
        dialog.show();

        // The title is the resource string, not any of the constructor arguments.
        assertEquals(activity.getString(R.string.zallerex_my_red_pocket_transfer_fail),
                ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Seat taken", ((TextView) dialog.findViewById(R.id.tv_msg)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(confirmed.get());
    }
}
