/*
 * Opens HelpCardActivity through its newIntent factory with the park card and number 1. It then
 * checks the title text, the number, the hidden gray button, and that the black button closes the
 * screen.
 */
package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HelpCardActivityTest {

    @Test
    public void theParkCardShowsItsGuideAndNumberAndClosesOnItsButton() {
        HelpCardActivity activity = Robolectric.buildActivity(HelpCardActivity.class,
                HelpCardActivity.newIntent(RuntimeEnvironment.getApplication(), HelpCardActivity.CARD_PARK, 1)).setup().get();

        assertEquals(activity.getString(R.string.zallerex_help_card_park_title), ((TextView) activity.findViewById(R.id.card_title)).getText().toString());
        assertEquals("1", ((TextView) activity.findViewById(R.id.card_number)).getText().toString());
        // gray_btn is GONE for the park card, not just invisible, so it takes no space in the
        // layout.
        assertEquals(View.GONE, activity.findViewById(R.id.gray_btn).getVisibility());
        activity.findViewById(R.id.black_btn).performClick();
        assertTrue(activity.isFinishing());
    }
}
