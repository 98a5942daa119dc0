/*
 * Checks that TimeSelectDialog.show, given a start time, two numbers and null, builds and shows
 * its own Dialog. That dialog is fetched through ShadowDialog because the TimeSelectDialog object
 * is not itself the shown window. Submitting without moving the picker passes the first offered
 * time to the callback and closes the dialog.
 */
package com.zallerex.mobikeapp.carpool.index.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;

import com.zallerex.mobikeapp.R;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** A rider books a ride time: the first time offered lies past the lead time, on a full hour when that is near. */
@RunWith(RobolectricTestRunner.class)
public class TimeSelectDialogTest {
    @Test
    public void confirmsTheFirstTimeOffered() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final Date[] picked = new Date[1];
        // The lambda stores the date it receives so that it can be compared afterwards.
        TimeSelectDialog dialog = new TimeSelectDialog(activity, date -> picked[0] = date);

        dialog.show(new GregorianCalendar(2026, Calendar.MARCH, 2, 10, 52).getTime(), 1, 5, null);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        shown.findViewById(R.id.btn_submit).performClick();

        // With a start of 10:52, the first offered time comes out as 11:00 that same day, the next
        // full hour.
        assertEquals(new GregorianCalendar(2026, Calendar.MARCH, 2, 11, 0).getTime(), picked[0]);
        assertFalse(shown.isShowing());
    }
}
