/*
 * Opens the monthly-card success screen through its companion factory and taps the start-ride
 * button. It checks that the help card screen starts with the ride card selected under the
 * help_card extra and that the success screen finishes.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallerex.mobikeapp.HelpCardActivity;
import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyMonthlyCardSuccessActivityTest {

    @Test
    public void startingTheRideOpensTheRideHelpCardAndCloses() {
        BuyMonthlyCardSuccessActivity activity = Robolectric.buildActivity(BuyMonthlyCardSuccessActivity.class,
                BuyMonthlyCardSuccessActivity.Companion.createIntent(RuntimeEnvironment.getApplication())).setup().get();

        activity.findViewById(R.id.btn_start_ride).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpCardActivity.class.getName(), next.getComponent().getClassName());
        // If the extra were absent, getIntExtra would return the default 0, so this check fails in
        // that case unless CARD_RIDE is 0.
        assertEquals(HelpCardActivity.CARD_RIDE, next.getIntExtra("help_card", 0));
        assertTrue(activity.isFinishing());
    }
}
