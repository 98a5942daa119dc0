/*
 * Shows the bike number, start time and end time of one trip, with a two-entry help list of a
 * fault report and another-issue entry. Trip data comes either from the intent's data URI (query
 * parameters bikeid, times and ridingtime) or from a serialized extra, and the end time is the
 * start plus the ride minutes. If loading fails, the texts are blanked and a toast is shown, but
 * the list is still built from fallback values. The fault entry opens FaultBikeReportActivity when
 * the fault-bike config has status 1, and ReportDefectActivity otherwise.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.common.proto.FrontEnd;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.adapter.MenuAdapter;
import com.zallerex.mobikeapp.adapter.MenuEntries;
import com.zallerex.mobikeapp.api.ApiInstanceHolder;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.FaultConfigInfo;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.data.MenuEntry;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;

import java.util.Arrays;

public class RideDescHelpActivity extends ZallerexActivity {
    private MenuAdapter menuAdapter;
    private TripHistoryDataInfo.TripHistoryData tripData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ride_desc_help);

        initViews();
    }

    private void initViews() {
        TextView bikeIdText = (TextView) findViewById(R.id.bike_id);
        TextView startTimeText = (TextView) findViewById(R.id.start_time);
        TextView endTimeText = (TextView) findViewById(R.id.end_time);

        // loadTripData returns a primitive, so this boxed value is never null, and the second
        // branch below covers every false result.
        Boolean flagSucc = loadTripData();
        if (flagSucc) {
            initList();
            bikeIdText.setText(tripData.bikeId);

            final long tripStart = tripData.rideDate;
            startTimeText.setText(NetworkUtils.formatDateTime(tripStart));


            // A start of 1,000,000 ms with "15" minutes gives an end of 1,000,000 + 900,000 =
            // 1,900,000 ms.
            final long tripEnd = tripStart + parseMinutesToMillis(tripData.rideTimeInMin);
            endTimeText.setText(NetworkUtils.formatDateTime(tripEnd));
        } else if (!flagSucc) {
            initList();
            bikeIdText.setText("");
            startTimeText.setText("");
            endTimeText.setText("");
            ToastUtilsKt.showToast(R.string.zallerex_last_trip_toast_wrong);
        }
    }

    private boolean loadTripData() {
        try {
            tripData = new TripHistoryDataInfo.TripHistoryData();
            final Intent intent = getIntent();
            Uri data = intent.getData();
            if (data != null) {
                tripData.bikeId = data.getQueryParameter("bikeid");
                // parseLong throws when times is missing or not numeric, which sends control to
                // the catch block.
                tripData.rideDate = Long.parseLong(data.getQueryParameter("times"));
                // Kept as text and converted later by parseMinutesToMillis, which turns a bad
                // value into 0.
                tripData.rideTimeInMin = data.getQueryParameter("ridingtime");
            } else {
                // If no extra is present this gives null, which is handled like a failed parse
                // and uses the fallback values below.
                TripHistoryDataInfo.TripHistoryData extra = (TripHistoryDataInfo.TripHistoryData) intent.getSerializableExtra(PreferenceKeys.rideInfoKey);
                if (extra == null) {
                    throw new IllegalStateException("No trip data");
                }
                tripData = extra;
            }
            return true;
        } catch (Exception ex) {
            // The fallback values keep initList working after a failed parse or a missing extra.
            tripData.bikeId = "0";
            tripData.rideDate = 0;
            tripData.rideTimeInMin = "0";
            return false;
        }
    }

    /**
     * The intent is chosen when the entry is built, not when it is tapped, so a later change to
     * the fault-bike config does not affect an existing list.
     */
    public MenuEntry createFaultMenuEntry(Context ctx, String bikeId, long rideEnd) {
        Intent intent = null;
        // A missing config value counts as not enabled and leads to the ReportDefectActivity path.
        FaultConfigInfo faultBikeConfig = ApiInstanceHolder.getInstance().getFaultBike().getValue();
        boolean isFaultFix = faultBikeConfig != null && faultBikeConfig.getStatus() == 1;
        if (isFaultFix) {
            // Milliseconds since the ride ended; with the fallback rideEnd of 0, this equals the
            // current time.
            long diff = System.currentTimeMillis() - rideEnd;
            if (diff <= 0) {
                // A ride end at or after the current time gives a non-positive difference, which
                // is replaced by Long.MAX_VALUE before it is passed on.
                diff = Long.MAX_VALUE;
            }
            intent = FaultBikeReportActivity.Companion.createIntent(2, bikeId, diff, null);
        } else {
            intent = new Intent(ctx, ReportDefectActivity.class);
            intent.putExtra(PreferenceKeys.bikeIdKey, bikeId);
        }

        return new MenuEntry.MenuEntryBuilder()
                .setCode(R.string.zallerex_bike_failure)
                .setIntent(intent)
                .build();
    }

    /**
     * Null or empty text gives 0, and so does text that fails to parse; "15" gives 15 × 60 × 1000
     * = 900,000.
     */
    private long parseMinutesToMillis(String minutes) {
        long millis = 0;
        if (!TextUtils.isEmpty(minutes)) {
            try {
                millis = Integer.parseInt(minutes) * 60 * 1000;
            } catch (NumberFormatException ignored) {
            }
        }
        return millis;
    }

    private void initList() {
        ListView listView = (ListView) findViewById(R.id.question_list_view);
        // Computed the same way as the end time shown in initViews, so the fault entry and the
        // screen use the same ride end.
        long rideEnd = tripData.rideDate + parseMinutesToMillis(tripData.rideTimeInMin);
        menuAdapter = new MenuAdapter(this, Arrays.asList(
                createFaultMenuEntry(RideDescHelpActivity.this, tripData.bikeId, rideEnd),
                MenuEntries.otherIssueEntry(RideDescHelpActivity.this, tripData.bikeId)));

        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Only the first entry, the fault report, sends a click event; both entries open the
            // intent stored in the adapter.
            if (position == 0) {
                PageEventsKt.sendButtonClick("FOUND_ILL_BIKES_BUTTON", FrontEnd.PageName.CUSTOMER_FOUND_PROBLEM_PAGE);
            }
            startActivity(menuAdapter.getIntent(position));
        });
    }


    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.CUSTOMER_FOUND_PROBLEM_PAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageEventsKt.sendPageBrowse(FrontEnd.PageName.CUSTOMER_FOUND_PROBLEM_PAGE);
    }


}
