/*
 * Shows a list of past rides fetched from the server, and a tap on a row opens a detail screen for
 * that ride. onCreate inflates the layout, and initViews then shows a loading indicator, wires up
 * the list and its empty view, and starts a single fetch. The asynchronous response is parsed into
 * trip items that are appended to the inner adapter, which renders each row's bike id, start time,
 * duration and cost. onStart and onStop report page events for the trips page.
 */
package com.zallerex.mobikeapp.activity.customer;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.common.model.asynchttp.StringHttpHandler;
import com.zallerex.common.proto.FrontEnd;
import com.zallerex.common.util.JsonUtils;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo;
import com.zallerex.mobikeapp.event.PageEventsKt;
import com.zallerex.mobikeapp.model.utils.NetworkUtils;
import com.zallerex.mobikeapp.model.utils.PreferenceKeys;
import com.zallerex.mobikeapp.net.old_api.LegacyAsyncApi;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.CommonUtils;
import com.zallerex.mobikeapp.widget.EmptyView;
import com.zallerex.mobikeapp.widget.LoadingPageView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Headers;

public class TripHelpActivity extends ZallerexActivity {

    /**
     * Shown while the history request is pending, and hidden on success, on failure, or when no
     * network is available.
     */
    private LoadingPageView loadingPageView;
    private TripHistoryAdapter tripAdapter;
    /**
     * Keeps its layout-defined visibility unless the fetch returns at least one trip, at which
     * point it is made visible.
     */
    private TextView subTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trip_help);
        // Must follow setContentView, because initViews looks up views in the inflated layout.
        initViews();
    }

    private void initViews() {
        loadingPageView = findViewById(R.id.loading_page_view);
        subTitle = findViewById(R.id.sub_title);
        loadingPageView.showLoading();
        // The adapter has to exist before loadTripHistory runs, since the response callback
        // appends trips to it.
        initTripList();
        loadTripHistory();
    }

    @Override
    protected void onStart() {
        super.onStart();
        PageEventsKt.sendPageEvent(FrontEnd.PageName.MY_TRIPS_PAGE);
    }

    @Override
    protected void onStop() {
        super.onStop();
        PageEventsKt.sendPageBrowse(FrontEnd.PageName.MY_TRIPS_PAGE);
    }

    private void initTripList() {
        tripAdapter = new TripHistoryAdapter();
        final ListView tripHistoryList = (ListView) findViewById(R.id.last_trip_list);
        tripHistoryList.setAdapter(tripAdapter);
        // The trip at the tapped position is put into the intent under PreferenceKeys.rideInfoKey
        // for RideDescHelpActivity.
        tripHistoryList.setOnItemClickListener((adapterView, itemView, position, id) -> {
            Intent intent = new Intent(itemView.getContext(), RideDescHelpActivity.class);
            intent.putExtra(PreferenceKeys.rideInfoKey, tripAdapter.getTripItem(position));
            startActivity(intent);
        });
        EmptyView emptyView = findViewById(R.id.empty_view);

        emptyView.setEmptyText(R.string.zallerex_empty_riding_history_hint_main_text);
        emptyView.setEmptySubText(R.string.zallerex_empty_riding_history_hint_sub_text);

        // The ListView shows this view instead of rows while the adapter count is zero, so a
        // failed, empty or unparsable response leaves the empty-history hints on screen.
        tripHistoryList.setEmptyView(emptyView);


    }

    private void loadTripHistory() {
        // With no network, no request is sent: the loading indicator is hidden and a toast is
        // shown instead.
        if (NetworkUtils.isNetworkAvailable(this)) {
            // Called with the current time in milliseconds, 10, and a handler whose callbacks
            // update this activity's views.
            LegacyAsyncApi.a(System.currentTimeMillis(), 10, new StringHttpHandler() {
                @Override
                public void onSuccess(int statusCode, Headers headers, String body) {
                    // Hidden before parsing, so the indicator disappears even when the body cannot
                    // be parsed.
                    loadingPageView.hideLoading();
                    // parse trip history;
                    TripHistoryDataInfo tripHistoryInfo = JsonUtils.fromJson(body, TripHistoryDataInfo.class);
                    // A body that parses to null leaves the adapter empty, and the empty view
                    // stays visible.
                    if (tripHistoryInfo == null) {
                        return;
                    }
                    List<TripHistoryDataInfo.TripHistoryData> tripHistoryList = tripHistoryInfo.tripHistoryItems;
                    if (tripHistoryList != null && !tripHistoryList.isEmpty()) {
                        subTitle.setVisibility(View.VISIBLE);
                        tripAdapter.addTrips(tripHistoryList);
                    }
                }

                @Override
                public void onFailure(int i, Headers hdrs, String s, Throwable throwable) {
                    loadingPageView.hideLoading();
                }
            });
        } else {
            loadingPageView.hideLoading();
            ToastUtilsKt.showToast(R.string.zallerex_network_unavailable);
        }
    }

    /**
     * Backs the list with an in-memory list that only grows, because addTrips appends to it rather
     * than replacing it.
     */
    private class TripHistoryAdapter extends BaseAdapter {
        private List<TripHistoryDataInfo.TripHistoryData> tripHistoryItems;

        TripHistoryAdapter() {
            tripHistoryItems = new ArrayList<>();
        }

        @Override
        public Object getItem(int position) {
            return getTripItem(position);
        }

        public void addTrips(List<TripHistoryDataInfo.TripHistoryData> tripItems) {
            tripHistoryItems.addAll(tripItems);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tripHistoryItems.size();
        }

        public TripHistoryDataInfo.TripHistoryData getTripItem(int position) {
            return tripHistoryItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, and the click listener relies on the position instead.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            // A new row is inflated and its four text views are cached in a holder stored as the
            // view's tag, while a recycled row gets its holder back from that tag.
            if (convertView == null) {
                holder = new ViewHolder2();
                convertView = LayoutInflater.from(TripHelpActivity.this).inflate(R.layout.item_last_trip, null);
                holder.bikeIdView = (TextView) convertView.findViewById(R.id.bike_id);
                holder.rideDurationView = (TextView) convertView.findViewById(R.id.ride_duration);
                holder.rideCostView = (TextView) convertView.findViewById(R.id.ride_cost);
                holder.startTimeView = (TextView) convertView.findViewById(R.id.start_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }

            TripHistoryDataInfo.TripHistoryData tripHistoryItem = getTripItem(position);
            holder.bikeIdView.setText(tripHistoryItem.bikeId);
            holder.startTimeView.setText(NetworkUtils.formatRideDate(tripHistoryItem.rideDate));

            // Minutes are parsed from the trip's raw value, then formatted and prefixed with the
            // localized duration label.
            long rideMins = NetworkUtils.parseRideMinutes(tripHistoryItem.rideTimeInMin);
            String rideDuration = TripHelpActivity.this.getString(R.string.zallerex_ride_time) +
                    CommonUtils.formatRideDuration(TripHelpActivity.this, rideMins);
            setColoredLabel(rideDuration, holder.rideDurationView);

            String rideCost = getString(R.string.zallerex_ride_cost)
                    + CurrencyFormatKt.formatWithFractionDigits(Math.round(tripHistoryItem.rideCost * 100.0));
            setColoredLabel(rideCost, holder.rideCostView);

            return convertView;
        }

        // Colors the label text up to and including the first colon.
        private void setColoredLabel(String label, TextView txtView) {
            SpannableStringBuilder durationSpan = new SpannableStringBuilder(label);
            ForegroundColorSpan color = new ForegroundColorSpan(ContextCompat.getColor(TripHelpActivity.this, R.color.scan_text_color));

            // For "Cost:3.00", indexOf gives 4 and the span covers indices 0 to 5, coloring
            // "Cost:". Without a colon, indexOf returns -1 and the span is empty, so nothing is
            // colored.
            int end = label.indexOf(":");
            // SPAN_EXCLUSIVE_INCLUSIVE would let text inserted at the span's end take the color,
            // though the builder is not edited here.
            durationSpan.setSpan(color, 0, end + 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            txtView.setText(durationSpan);
            durationSpan.clear();
        }

        /**
         * Caches a row's text views so that recycled rows skip repeated findViewById lookups.
         */
        class ViewHolder2 {
            TextView bikeIdView;
            TextView startTimeView;
            TextView rideDurationView;
            TextView rideCostView;
        }
    }
}
