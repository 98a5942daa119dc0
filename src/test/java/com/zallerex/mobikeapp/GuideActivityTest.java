/*
 * Checks that GuideActivity's goToMain starts MainTabActivity and finishes the guide, read from
 * the activity Robolectric recorded as started next.
 */
package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /** Leaving the guide past its last page records the guide as seen and opens the main tabs. */
    @Test
    public void swipeOutAtEndOpensMainTabs() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();

        // Called directly instead of swiping past the last page; the test checks only what follows
        // the call.
        guide.goToMain();

        assertEquals(MainTabActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertTrue(guide.isFinishing());
    }
}
