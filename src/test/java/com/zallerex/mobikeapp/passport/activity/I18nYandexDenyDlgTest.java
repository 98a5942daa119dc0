/*
 * Starts I18nYandexDenyDlg from an intent with a button action, message and button title extras,
 * and checks what its button and back do. With an address in bt_action, the button starts an
 * ACTION_VIEW intent for it and finishes the activity. With an empty action the button starts
 * nothing and the activity stays, and back is ignored too.
 */
package com.zallerex.mobikeapp.passport.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class I18nYandexDenyDlgTest {

    /**
     * Builds the activity with the given action and the same message and title each time, then
     * idles the main looper so any posted setup has run before the views are read.
     */
    private I18nYandexDenyDlg open(String action) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), I18nYandexDenyDlg.class)
                .putExtra("bt_action", action)
                .putExtra("msg", "Moved")
                .putExtra("bt_title", "Open");
        I18nYandexDenyDlg dialog = Robolectric.buildActivity(I18nYandexDenyDlg.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void theButtonOpensTheLinkAndCloses() {
        I18nYandexDenyDlg dialog = open("https://example.org/app");
        assertEquals("Moved", dialog.ui.tvMsg.getText().toString());
        assertEquals("Open", dialog.ui.btnOk.getText().toString());

        // The button both opens the address and finishes, and the two checks below are read only
        // after this one click.
        dialog.ui.btnOk.performClick();

        Intent opened = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://example.org/app", opened.getDataString());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void withoutALinkTheDialogStaysAndBackIsIgnored() {
        I18nYandexDenyDlg dialog = open("");
        dialog.ui.btnOk.performClick();
        // Back would normally finish an activity, so isFinishing staying false shows the dialog
        // ignores it.
        dialog.onBackPressed();

        // getNextStartedActivity gives null when nothing was started, which proves the empty
        // action opened nothing.
        assertNull(shadowOf(dialog).getNextStartedActivity());
        assertFalse(dialog.isFinishing());
    }
}
