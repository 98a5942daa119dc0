/*
 * Shows one trip from the extras that start puts in its intent, and closes when the up arrow that
 * BaseActivity enabled is pressed.
 */
package com.zallerex.mobikeapp;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import com.zallerex.mobikeapp.model.utils.NetworkUtils;

/**
 * One finished trip of the ride history ({@link MyTripsActivity}): its number, its bike and when
 * it was ridden, as the history's row hands them on.
 */
public class TripInfoActivity extends BaseActivity {
    /**
     * Keys shared by start and onCreate; they are package-visible, so other screens in this
     * package can fill an intent themselves.
     */
    static final String EXTRA_TRIP_ID = "tripId";
    static final String EXTRA_BIKE_ID = "bikeId";
    static final String EXTRA_RIDE_DATE = "rideDate";

    public static void start(Context context, long tripId, String bikeId, long rideDate) {
        Intent intent = new Intent(context, TripInfoActivity.class);
        intent.putExtra(EXTRA_TRIP_ID, tripId);
        intent.putExtra(EXTRA_BIKE_ID, bikeId);
        intent.putExtra(EXTRA_RIDE_DATE, rideDate);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_info);
        // Missing extras fall back to 0 for the trip number and ride date, and to null for the
        // bike id, which the TextView shows as empty.
        Intent intent = getIntent();
        ((TextView) findViewById(R.id.trip_info_trip_id)).setText(
                getString(R.string.trip_info_trip_id, intent.getLongExtra(EXTRA_TRIP_ID, 0)));
        ((TextView) findViewById(R.id.trip_info_bike_id)).setText(intent.getStringExtra(EXTRA_BIKE_ID));
        ((TextView) findViewById(R.id.trip_info_date)).setText(
                NetworkUtils.formatDateTime(intent.getLongExtra(EXTRA_RIDE_DATE, 0)));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow is handled here and reported as consumed by returning true; other items go
        // to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
