/*
 * Checks that MiniBusRoadActivity shows either the buy button or the cancel button depending on
 * the intent that opened it. newIntent with station ids, flight id, time and line id gives the
 * buying screen; launcher.createIntent with only an order id gives the cancelling one.
 */
package com.zallerex.mobikeapp.minibus.ui;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zallerex.mobikeapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The minibus road screen: a flight is offered for buying; an order opened from the trips is
 * offered for cancelling instead.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniBusRoadActivityTest {

    @Test
    public void aFlightIsBoughtAnOrderIsCancelled() {
        MiniBusRoadActivity flight = Robolectric.buildActivity(MiniBusRoadActivity.class,
                MiniBusRoadActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), null, null,
                        "s1", "s9", "f1", 1700000000000L, "l1")).setup().get();
        // On each screen exactly one of the two buttons is visible, and the other is GONE rather
        // than merely INVISIBLE.
        assertEquals(View.VISIBLE, flight.findViewById(R.id.btn_road_buy).getVisibility());
        assertEquals(View.GONE, flight.findViewById(R.id.btn_road_cancel).getVisibility());

        // The same activity class serves both cases, so the intent's extras alone choose the mode.
        MiniBusRoadActivity order = Robolectric.buildActivity(MiniBusRoadActivity.class,
                MiniBusRoadActivity.launcher.createIntent(RuntimeEnvironment.getApplication(), "o1")).setup().get();
        assertEquals(View.GONE, order.findViewById(R.id.btn_road_buy).getVisibility());
        assertEquals(View.VISIBLE, order.findViewById(R.id.btn_road_cancel).getVisibility());
    }
}
