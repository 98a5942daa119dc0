/*
 * Calls the message binding adapters on one reused TextView and one ImageView and checks the
 * visibility, text and left drawable they set for edge inputs. These inputs are a zero end time,
 * past and future end times, a true, false or null red-dot flag, and an empty or non-empty link.
 */
package com.zallerex.mobikeapp.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.message.ui.MessageBindingAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBindingAdapterTest {
    /**
     * One view is shared within each test, so every call sees the state the previous call left.
     */
    private final TextView text = new TextView(RuntimeEnvironment.getApplication());

    @Test
    public void outDateLabelShowsOnlyForAPastEndTime() {
        // An end time of 0 counts as having no end, so the label stays hidden.
        MessageBindingAdapter.bindOutDate(text, 0L);
        assertEquals(View.GONE, text.getVisibility());
        // An end time one minute in the past shows the label.
        MessageBindingAdapter.bindOutDate(text, System.currentTimeMillis() - 60_000L);
        assertEquals(View.VISIBLE, text.getVisibility());
        // An end time one minute in the future hides the label again.
        MessageBindingAdapter.bindOutDate(text, System.currentTimeMillis() + 60_000L);
        assertEquals(View.GONE, text.getVisibility());
    }

    @Test
    public void titleCarriesTheRedDotOnlyWhenAsked() {
        MessageBindingAdapter.bindTitle(text, "News", true);
        assertEquals("News", text.getText().toString());
        // Index 0 of the compound drawables is the left drawable, where the red dot goes.
        assertNotNull(text.getCompoundDrawables()[0]);
        MessageBindingAdapter.bindTitle(text, "News", false);
        // With the flag false the dot is removed, not just left as it was.
        assertNull(text.getCompoundDrawables()[0]);
        // A missing flag leaves the title as it was.
        MessageBindingAdapter.bindTitle(text, "Other", null);
        assertEquals("News", text.getText().toString());
    }

    @Test
    public void arrowHidesWithoutALink() {
        ImageView arrow = new ImageView(RuntimeEnvironment.getApplication());
        MessageBindingAdapter.bindArrowVisibility(arrow, "");
        assertEquals(View.GONE, arrow.getVisibility());
        // Any non-empty link shows the arrow; only the empty string is checked as the hiding case.
        MessageBindingAdapter.bindArrowVisibility(arrow, "https://example.invalid/msg");
        assertEquals(View.VISIBLE, arrow.getVisibility());
    }
}
