/*
 * Drives MyTripsActivity against LocalApiServer, started once for the whole class. The test waits
 * for the first page of the list, loads the next page, then taps a row and reads the intent that
 * the tap starts.
 */
package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.zallerex.mobikeapp.api.LocalApiServer;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The ride history: the screen asks the app's API for the first page, the API stand-in answers
 * from its rider's twelve trips, "load more" adds the rest and a row opens that trip's page.
 */
@RunWith(RobolectricTestRunner.class)
public class MyTripsActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LocalApiServer.start();
    }

    @Test
    public void loadsPagesAndOpensATrip() throws Exception {
        MyTripsActivity activity = Robolectric.buildActivity(MyTripsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.my_trips_listview);
        waitForCount(list, 10);
        // Twelve trips, ids 101 to 112, come newest first: the first page of 10 ends at 103, and
        // the second page adds 102 and 101.
        assertEquals(103, activity.lastTripId);

        activity.loadMoreTrips();
        waitForCount(list, 12);
        assertEquals(101, activity.lastTripId);

        // Row 0 is the newest trip, 112; its trip and bike ids travel to the next screen as intent
        // extras.
        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(TripInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(112, next.getLongExtra(TripInfoActivity.EXTRA_TRIP_ID, 0));
        assertEquals("8600112", next.getStringExtra(TripInfoActivity.EXTRA_BIKE_ID));
    }

    /**
     * Polls up to 250 times, 20 ms apart (about 5 s), idling the main looper so the adapter update
     * posted after the response can run; the final assert reports the count if it never arrives.
     */
    private static void waitForCount(ListView list, int count) throws InterruptedException {
        for (int i = 0; i < 250 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(count, list.getAdapter().getCount());
    }
}
