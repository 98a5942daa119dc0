/*
 * Checks MiniCalendarActivity's flight list and its hand-off to the road screen. Each test opens
 * the activity with start and end locations and then calls onNearByLoaded directly, so the rows
 * checked come from the page passed in; a null page must leave the list empty and start nothing.
 */
package com.zallerex.mobikeapp.minibus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.infrastructure.location.CoordinateType;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.data.MiniBusNearbyResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The minibus calendar lists the day's flights between two places; a flight with seats left is
 * bought on its road screen, a sold-out one cannot be.
 */
@RunWith(RobolectricTestRunner.class)
public class MiniCalendarActivityTest {

    @Test
    public void listsTheFlightsAndOpensTheRoadOfOneWithSeats() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniCalendarActivity.class)
                .putExtra("start_location", new Location(26.60, 106.70, CoordinateType.WGS84))
                .putExtra("end_location", new Location(26.65, 106.62, CoordinateType.WGS84))
                .putExtra("book_time", 1700000000000L);
        MiniCalendarActivity activity = Robolectric.buildActivity(MiniCalendarActivity.class, intent).setup().get();

        // Flight f1 has seats, a walk distance and the ids the road screen needs; f2 has no seats
        // and few fields, so rows must cope with missing values.
        activity.onNearByLoaded(MiniBusNearbyResponse.Companion.parse(
                "{\"data\":{\"lastPage\":true,\"busFlightList\":["
                        + "{\"busFlightId\":\"f1\",\"lineId\":\"l1\",\"lineName\":\"Line 3\",\"startStationId\":\"s1\","
                        + "\"endStationId\":\"s9\",\"availableSeats\":4,\"walkDistance\":300,\"price\":\"5.0\"},"
                        + "{\"busFlightId\":\"f2\",\"lineName\":\"Line 3\",\"availableSeats\":0}]}}").getNearBy());

        ListView list = activity.findViewById(android.R.id.list);
        ListAdapter rows = list.getAdapter();
        // The adapter counts footer views too, so they are subtracted to leave the flight rows:
        // two flights give two.
        assertEquals(2, rows.getCount() - list.getFooterViewsCount());
        // getView with no recycled view builds a fresh row, and its buy view still answers the
        // click below, so the click handler is attached when the row is bound.
        View first = rows.getView(0, null, list);
        assertEquals("Line 3", ((TextView) first.findViewById(R.id.tv_flight_line)).getText().toString());
        // A walkDistance of 300 is shown as "300 m walk to the stop".
        assertEquals("300 m walk to the stop", ((TextView) first.findViewById(R.id.tv_flight_walk)).getText().toString());
        // availableSeats 0 disables the second row's buy view.
        assertFalse(rows.getView(1, null, list).findViewById(R.id.tv_flight_buy).isEnabled());

        // The click must start MiniBusRoadActivity with f1's flight, station and line ids copied
        // into the intent extras.
        first.findViewById(R.id.tv_flight_buy).performClick();
        Intent road = shadowOf(activity).getNextStartedActivity();
        assertEquals(MiniBusRoadActivity.class.getName(), road.getComponent().getClassName());
        assertEquals("f1", road.getStringExtra("bus_flight_id"));
        assertEquals("s1", road.getStringExtra("start_station_id"));
        assertEquals("s9", road.getStringExtra("end_station_id"));
        assertEquals("l1", road.getStringExtra("line_id"));
        // Only a positive book_time is required, not the exact time given in the calendar's
        // intent.
        assertTrue(road.getLongExtra("book_time", 0) > 0);
    }

    @Test
    public void aFailedSearchLeavesTheListEmpty() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MiniCalendarActivity.class)
                .putExtra("start_location", new Location(26.60, 106.70, CoordinateType.WGS84))
                .putExtra("end_location", new Location(26.65, 106.62, CoordinateType.WGS84));
        MiniCalendarActivity activity = Robolectric.buildActivity(MiniCalendarActivity.class, intent).setup().get();

        // A null response stands for a failed search: the list must stay empty and no activity may
        // start.
        activity.onNearByLoaded(null);

        ListView list = activity.findViewById(android.R.id.list);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
