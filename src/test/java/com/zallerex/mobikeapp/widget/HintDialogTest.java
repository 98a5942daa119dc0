/*
 * Checks the hint dialog wrapper. Calling show fills the title and content views of the dialog,
 * and a second show with empty content leaves the earlier content in place. The close button
 * dismisses the dialog. The activity gets an AppCompat theme before the dialog is built.
 */
package com.zallerex.mobikeapp.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {

    @Test
    public void showsTitleAndContentAndCloses() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setTheme(android.support.v7.appcompat.R.style.Theme_AppCompat_Light);
        HintDialog hint = new HintDialog(activity);
        hint.show("Parking", "Park inside the area", false, false);

        // ShadowDialog tracks the most recently shown dialog, which is how the test reaches the
        // dialog HintDialog created.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Parking", ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("Park inside the area", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        // An empty content keeps the text of the last call.
        hint.show("Again", "", false, false);
        // Only the content view is checked after the second call; the title passed to it is not
        // asserted.
        assertEquals("Park inside the area", ((TextView) dialog.findViewById(R.id.tv_content)).getText().toString());

        dialog.findViewById(R.id.btn_close).performClick();
        // Drains the tasks queued on the main looper so that any deferred dismissal has run before
        // isShowing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
