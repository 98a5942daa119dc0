/*
 * Checks that StateRefresher, once given an interval by setTripInterval, schedules its next trip
 * poll on the main looper exactly one interval after startTripRefresh.
 */
package com.zallerex.mobikeapp.car.trip.state;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The trip state is polled at the interval the trip asks for. */
@RunWith(RobolectricTestRunner.class)
public class StateRefresherTest {
    @Test
    public void tripStateIsPolledAtTheSetInterval() {
        // Running queued main-looper tasks first makes the next scheduled task the refresher's
        // own.
        shadowOf(Looper.getMainLooper()).idle();
        StateRefresher refresher = new StateRefresher();
        refresher.setTripInterval(10_000);

        refresher.startTripRefresh("o1", 0, true);

        // Robolectric's clock does not advance on its own, so the expected time is the current
        // uptime plus 10,000 ms.
        assertEquals(Duration.ofMillis(SystemClock.uptimeMillis() + 10_000), shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
