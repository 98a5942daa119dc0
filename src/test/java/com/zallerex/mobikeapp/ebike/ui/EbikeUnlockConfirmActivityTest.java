/*
 * Checks both ways the e-bike unlock confirmation screen is reached: through the companion's
 * start, which must store the callback and put the page type and map target in the intent, and by
 * building the screen directly with a callback already set. The callback lives in a static slot on
 * the companion that both tests share, so tearDown clears it after each test. The second test
 * clicks the unlock button and checks that the callback saw exactly one confirm, that the slot was
 * emptied and that the screen is finishing.
 */
package com.zallerex.mobikeapp.ebike.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Opening the e-bike unlock confirmation: the caller's callback is kept for the screen, which is
 * started with the page type and the point to move the map to; on the page reached after choosing
 * an address, the unlock button confirms the unlock to the caller once and closes the screen
 * (the unlock banner's frame stays hidden there).
 */
@RunWith(RobolectricTestRunner.class)
public class EbikeUnlockConfirmActivityTest {

    /** Records which of the caller's callbacks the screen fired. */
    private static class Recorder implements EbikeUnlockConfirmActivity.UnlockConfirmCallback {
        /**
         * Each fired callback appends one word, so the list shows both how many callbacks ran and
         * in what order.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public void onBack() {
            calls.add("back");
        }

        @Override
        public void onConfirmUnlock() {
            calls.add("confirm");
        }

        @Override
        public void onScanToPark() {
            calls.add("scan");
        }
    }

    /**
     * The callback slot is static and outlives the test, so a recorder left behind here would
     * reach the next test's screen.
     */
    @After
    public void tearDown() {
        EbikeUnlockConfirmActivity.Companion.setCallback(null);
    }

    @Test
    public void startKeepsTheCallbackAndOpensTheScreenWithPageAndTarget() {
        // A plain activity is enough as the opener, because its shadow records the intent that
        // start fires.
        Activity opener = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder callback = new Recorder();
        Location target = new Location(39.9, 116.4, CoordinateType.GCJ02);

        // The null second argument and page type 3 go straight through, and the intent is checked
        // below.
        EbikeUnlockConfirmActivity.Companion.start(opener, null, 3, callback, target);

        Intent started = shadowOf(opener).getNextStartedActivity();
        assertEquals(EbikeUnlockConfirmActivity.class.getName(), started.getComponent().getClassName());
        // The fallback of 1 differs from the expected 3, so this passes only if the extra was
        // actually written.
        assertEquals(3, started.getIntExtra("pageType", 1));
        assertEquals(target, started.getSerializableExtra("moveToLocation"));
        // The companion must keep the very instance it was given, not a copy or a wrapper.
        assertSame(callback, EbikeUnlockConfirmActivity.Companion.getCallback());
    }

    @Test
    public void unlockButtonAfterAnAddressConfirmsOnceAndCloses() {
        Recorder callback = new Recorder();
        // Building the activity directly skips start, so the callback has to be placed in the
        // companion slot by hand.
        EbikeUnlockConfirmActivity.Companion.setCallback(callback);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EbikeUnlockConfirmActivity.class)
                .putExtra("pageType", 3);
        // Not made visible: the map's load, run once the main looper idles, fetches the parking
        // fences through BikeMapApi's hidden native member.
        EbikeUnlockConfirmActivity activity = Robolectric.buildActivity(EbikeUnlockConfirmActivity.class, intent)
                .create().start().resume().get();

        // On page type 3 both the bottom panel frame and the unlock banner must be hidden before
        // the click.
        assertEquals(View.GONE, activity.getUi().bottomPanelFrame.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ll_unlock_confirm).getVisibility());
        activity.findViewById(R.id.unlock).performClick();

        // A single-element list proves that confirm fired once and that back and scan never fired.
        assertEquals(Collections.singletonList("confirm"), callback.calls);
        // After confirming, the screen clears the companion slot, so a later screen cannot reach
        // this callback.
        assertNull(EbikeUnlockConfirmActivity.Companion.getCallback());
        assertTrue(activity.isFinishing());
    }
}
