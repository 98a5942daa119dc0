/*
 * Builds a guide chain with buildGuideChain from two MocarUserGuide steps and a finish callback,
 * shows the dialog and its first card, then presses the card button through the whole chain. Each
 * card shows its step's title, the step's lines as content, a position indicator and a button
 * label. Every card but the last says Next and turns to the following card. The last card closes
 * the dialog and runs the callback.
 */
package com.zallerex.mobikeapp.mocar.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.mocar.data.MocarUserGuide;
import com.zallerex.mobikeapp.widget.HelpCardDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The car's user guide: its steps are chained into cards, "next" turns to the following one, and
 * the last card's button closes the guide and only then reports it seen.
 */
@RunWith(RobolectricTestRunner.class)
public class MocarUserGuideDialogTest {
    @Test
    public void stepsThroughTheGuideAndReportsItSeenAtTheEnd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MocarUserGuideDialog dialog = new MocarUserGuideDialog(activity);
        AtomicBoolean seen = new AtomicBoolean();
        // buildGuideChain returns only the first card, with the others reachable through it, so
        // that card is what showCard is given.
        HelpCardDialog.Card first = dialog.buildGuideChain(Arrays.asList(
                new MocarUserGuide("Open", "", Arrays.asList("Tap unlock", "Wait"), 1),
                new MocarUserGuide("Return", "", Collections.singletonList("Park inside"), 2)),
                () -> {
                    seen.set(true);
                    return kotlin.Unit.INSTANCE;
                });
        // show comes before showCard so the dialog's views exist to be filled and found.
        dialog.show();
        dialog.showCard(first, false);

        assertEquals("Open", text(dialog, R.id.help_card_title));
        // Each line is added after a newline, so the content starts with an empty line before "Tap
        // unlock".
        assertEquals("\nTap unlock\nWait", text(dialog, R.id.help_card_content));
        // The indicator reads position/total, 1/2 for the first of two steps.
        assertEquals("1/2", text(dialog, R.id.help_card_indicator));
        assertEquals("Next", text(dialog, R.id.help_card_button));

        dialog.findViewById(R.id.help_card_button).performClick();
        assertEquals("Return", text(dialog, R.id.help_card_title));
        assertEquals("2/2", text(dialog, R.id.help_card_indicator));
        assertEquals(activity.getString(R.string.zallerex_info_known_text), text(dialog, R.id.help_card_button));
        // Reaching the last card does not yet count as seen.
        assertFalse(seen.get());

        dialog.findViewById(R.id.help_card_button).performClick();
        // The close and the callback are only checked after the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(seen.get());
        assertFalse(dialog.isShowing());
    }

    private static String text(HelpCardDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
