/*
 * Shows the user's ride history in a pull-to-refresh list, fetched from ApiClient ten trips at a
 * time with the last loaded trip id as the paging cursor. If the network is down on start, a
 * network-unavailable view takes a tap to retry, and startLoading hides it, shows the spinner and
 * runs the first refresh. A pull from the top runs refreshTrips, which resets the cursor and
 * replaces the list; a pull from the bottom runs loadMoreTrips, which appends the next page.
 * TripAdapter draws each trip with a timeline whose upper and lower segments depend on the row's
 * position, and a tap opens the trip's detail screen.
 */
package com.zallerex.mobikeapp;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo;
import com.zallerex.mobikeapp.data.TripHistoryDataInfo.TripHistoryData;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.widget.EmptyView;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import java.util.ArrayList;
import java.util.List;

public class MyTripsActivity extends BaseActivity {

    SwipyRefreshLayout refreshLayout;

    /**
     * Paging cursor: the tripId of the last trip in the list, 0 before any load; loadMoreTrips
     * asks nothing while it is 0.
     */
    long lastTripId = 0;
    TripAdapter adapter;
    /**
     * Rows read by the adapter and the click listener; replaced by a refresh, appended to by a
     * load-more.
     */
    List<TripHistoryData> trips = new ArrayList<TripHistoryData>();

    private ListView listView;
    /**
     * Tapping it retries the first load, but only after an offline start; startLoading hides it.
     */
    private View networkUnavailableView;

    private static final String TAG = "MyTripsActivity";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_trips);
        initViews();

        // Online, loading starts at once; offline, nothing is loaded until the network view is
        // tapped while the network is up, and a tap while still offline does nothing.
        if (AppUtils.isNetworkAvailable(this)) {
            startLoading();
        } else {
            networkUnavailableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppUtils.isNetworkAvailable(MyTripsActivity.this)) {
                        startLoading();
                    }
                }
            });
        }
    }

    /**
     * Hides the network view and shows the spinner before refreshTrips, whose callback stops the
     * spinner again.
     */
    final void startLoading() {
        networkUnavailableView.setVisibility(View.GONE);
        refreshLayout.setRefreshing(true);
        refreshTrips();
    }

    private void initViews() {
        networkUnavailableView = findViewById(R.id.network_unavailable_view);
        listView = (ListView) findViewById(R.id.my_trips_listview);
        EmptyView emptyView = (EmptyView) findViewById(R.id.empty_view);
        emptyView.setEmptyText(R.string.zallerex_empty_riding_history_hint_main_text);
        emptyView.setEmptySubText(R.string.zallerex_empty_riding_history_hint_sub_text);
        listView.setEmptyView(emptyView);

        refreshLayout = (SwipyRefreshLayout) findViewById(R.id.my_trips_swipy_refresh_layout);
        int mainColor = ContextCompat.getColor(this, R.color.main_app_color);
        // Both colours of the spinner are the app's main colour.
        refreshLayout.setColorSchemeColors(mainColor, mainColor);
        refreshLayout.setOnRefreshListener(new SwipyRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh(SwipyRefreshLayoutDirection direction) {
                // A pull from the top reloads from the start; any other direction asks for the
                // page after lastTripId.
                if (direction == SwipyRefreshLayoutDirection.TOP) {
                    refreshTrips();
                } else {
                    loadMoreTrips();
                }
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes trips directly; the detail screen gets the trip's id, bike
                // id and ride date.
                TripHistoryData trip = trips.get(position);
                TripInfoActivity.start(MyTripsActivity.this, trip.tripId, trip.bikeId, trip.rideDate);
            }
        });

        adapter = new TripAdapter();
        listView.setAdapter(adapter);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    final void refreshTrips() {
        // Offline, the list and cursor stay as they are and only the spinner is stopped.
        if (AppUtils.isNetworkAvailable(this)) {
            lastTripId = 0;
            ApiClient.getInstance().loadTripHistory(lastTripId, 10, new TaskCallback<TripHistoryDataInfo>() {
                @Override
                public void onTaskSuccess(TaskResponse<TripHistoryDataInfo> task) {
                    // The spinner is stopped before success is checked, so any answer clears it.
                    refreshLayout.setRefreshing(false);
                    if (task.isSuccessful()) {
                        TripHistoryDataInfo info = task.getResult();
                        if (info.isSuccessful()) {
                            // The list becomes the server's items and the cursor the last item's
                            // tripId: a page ending at trip 57 sets lastTripId to 57, and the next
                            // pull from the bottom asks loadTripHistory(57, 10).
                            trips = info.tripHistoryItems;
                            if (!trips.isEmpty()) {
                                lastTripId = trips.get(trips.size() - 1).tripId;
                            }
                            adapter.notifyDataSetChanged();
                        } else if (info.code == ApiResult.RESULT_ERR) {
                            // Only a RESULT_ERR answer shows a toast with the server's message;
                            // other failures show nothing.
                            AppUtils.showToast(MyTripsActivity.this, getString(R.string.get_riding_history_err_hint) + info.message);
                        }
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    final void loadMoreTrips() {
        // Without a cursor or without network nothing is asked, and the spinner that the pull
        // started is stopped.
        if (lastTripId > 0 && AppUtils.isNetworkAvailable(this)) {
            ApiClient.getInstance().loadTripHistory(lastTripId, 10, new TaskCallback<TripHistoryDataInfo>() {
                @Override
                public void onTaskSuccess(TaskResponse<TripHistoryDataInfo> task) {
                    refreshLayout.setRefreshing(false);
                    if (task.isSuccessful()) {
                        TripHistoryDataInfo info = task.getResult();
                        if (info.isSuccessful()) {
                            // The page is appended; an empty page leaves the cursor on the
                            // previous last trip.
                            trips.addAll(info.tripHistoryItems);
                            if (!trips.isEmpty()) {
                                lastTripId = trips.get(trips.size() - 1).tripId;
                            }
                            adapter.notifyDataSetChanged();
                        } else if (info.code == ApiResult.RESULT_ERR) {
                            AppUtils.showToast(MyTripsActivity.this, getString(R.string.get_riding_history_err_hint) + info.message);
                        }
                    }
                }
            });
        } else {
            refreshLayout.setRefreshing(false);
        }
    }

    private class ViewHolder {
        ImageView timeLineUp;
        ImageView timeLineDown;
        TextView dateText;
        TextView bikeIdText;
        TextView durationText;
        TextView costText;
    }

    class TripAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return trips.size();
        }

        @Override
        public Object getItem(int pos) {
            return trips.get(pos);
        }

        @Override
        public long getItemId(int pos) {
            // Item ids are just positions.
            return pos;
        }

        @Override
        public View getView(int pos, View convertView, ViewGroup parent) {
            // A new row is inflated only when none is recycled; its views are kept in a ViewHolder
            // in the row's tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(MyTripsActivity.this).inflate(R.layout.my_trip_list_item, parent, false);
                ViewHolder holder = new ViewHolder();
                holder.dateText = (TextView) convertView.findViewById(R.id.my_trip_item_date);
                holder.bikeIdText = (TextView) convertView.findViewById(R.id.my_trip_bikeid_text);
                holder.durationText = (TextView) convertView.findViewById(R.id.my_trip_ride_duration_text);
                holder.costText = (TextView) convertView.findViewById(R.id.my_trip_ride_cost_text);
                holder.timeLineUp = (ImageView) convertView.findViewById(R.id.my_trip_time_line_up);
                holder.timeLineDown = (ImageView) convertView.findViewById(R.id.my_trip_time_line_down);

                convertView.setTag(holder);
            }
            ViewHolder viewHolder = (ViewHolder) convertView.getTag();
            TripHistoryData data = (TripHistoryData) getItem(pos);
            viewHolder.dateText.setText(AppUtils.formatDate(data.rideDate));
            viewHolder.bikeIdText.setText(data.bikeId);
            // The ride time field is parsed by AppUtils.parseDuration into a number that
            // formatDuration turns into the shown text.
            long lDuration = AppUtils.parseDuration(data.rideTimeInMin);
            viewHolder.durationText.setText(AppUtils.formatDuration(MyTripsActivity.this, lDuration));
            // The cost is put into the ride_cost_text format string.
            viewHolder.costText.setText(String.format(getString(R.string.ride_cost_text), data.rideCost));
            // The first row hides the line above it and the last row the line below; a single row
            // hides both. With three trips: row 0 shows only the lower line, row 1 both, row 2
            // only the upper. Every branch sets both lines because rows are recycled.
            if (pos == 0) {
                viewHolder.timeLineUp.setVisibility(View.INVISIBLE);
                if (getCount() == 1) {
                    viewHolder.timeLineDown.setVisibility(View.INVISIBLE);
                } else {
                    viewHolder.timeLineDown.setVisibility(View.VISIBLE);
                }
            } else if (pos == getCount() - 1) {
                viewHolder.timeLineUp.setVisibility(View.VISIBLE);
                viewHolder.timeLineDown.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.timeLineUp.setVisibility(View.VISIBLE);
                viewHolder.timeLineDown.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }
}
