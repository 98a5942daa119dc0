/*
 * Shows the bus flights between two locations for one chosen day as a paged, refreshable list, and
 * lets the user step the day back or forward from a calendar title. The start, end, day, line and
 * direction come from the launching intent or from saved state. Each request goes to
 * MiniCalendarPresenter, and the result comes back through onNearByLoaded. Pull-to-refresh,
 * load-more, day changes and the result callback share the page counter, isRefreshing and
 * isLastPage: refreshes and day changes reset to page 1 and replace the list, while load-more
 * raises the page and appends. Day changes post a RefreshTask to the UI thread, so the spinner
 * change and the reload run together on the main loop.
 */
package com.zallerex.mobikeapp.minibus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;

import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.base.CarBaseActivity;
import com.zallerex.mobikeapp.minibus.base.BusListAdapter;
import com.zallerex.mobikeapp.minibus.base.impl.BusFlightAdapter;
import com.zallerex.mobikeapp.minibus.data.MiniBusFlightList;
import com.zallerex.mobikeapp.minibus.data.MiniBusNearBy;
import com.zallerex.mobikeapp.minibus.model.BusFlightItem;
import com.zallerex.mobikeapp.minibus.ui.presenter.MiniCalendarPresenter;
import com.zallerex.mobikeapp.minibus.ui.presenter.NearByCallback;
import com.zallerex.mobikeapp.minibus.utils.DateUtils;
import com.zallerex.mobikeapp.minibus.utils.ReleaseRegistry;
import com.zallerex.mobikeapp.minibus.utils.Releasable;
import com.zallerex.mobikeapp.minibus.widget.CalendarTitleContract;
import com.zallerex.mobikeapp.minibus.widget.CalendarTitleLayout;
import com.zallerex.mobikeapp.minibus.widget.CustomerSwipeRefreshLayout;
import com.zallerex.mobikeapp.minibus.widget.EmptyView;
import com.zallerex.mobikeapp.minibus.widget.SwipeListView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;

public class MiniCalendarActivity extends CarBaseActivity
        implements SwipeRefreshLayout.OnRefreshListener,
        BusFlightAdapter.BusFlightAdapterListener,
        NearByCallback, Releasable,
        SwipeListView.ItemClickListener, SwipeListView.LoadMoreListener, CalendarTitleContract.DayChooseListener {

    private CustomerSwipeRefreshLayout swipeRefreshLayout;

    private CalendarTitleContract calendarTitleLayout;
    private SwipeListView swipeListView;
    private BusListAdapter adapter;
    private MiniCalendarPresenter presenter;

    private Location startLocation;
    private Location endLocation;
    /**
     * The day the screen opened with or was restored to; choosing a day that matches it brings
     * back this exact timestamp instead of the calendar's value.
     */
    private long initialBookTime;
    /**
     * Timestamp sent with every request; day changes rewrite it and onSaveInstanceState saves it.
     */
    private long bookTime;

    private EmptyView emptyView;
    private boolean isLastPage;

    /**
     * Holds the refreshing flag of the last scheduled task; a null result checks it to decide
     * whether the spinner must be turned off.
     */
    private boolean loading = false;
    /**
     * Capacity one: scheduleLoad puts a task and takes it straight back, so the queue holds at
     * most one task at a time.
     */
    private ArrayBlockingQueue<Runnable> taskQueue = new ArrayBlockingQueue<>(1);

    private boolean hasLoaded = false;  // 标记是否被加载过数据
    private boolean isRefreshing = false; // 标记当前请求是否为刷新（替换列表数据）

    private String lineId = "";
    private String directType = "";

    /**
     * One-based page number; onLoadMore raises it and every refresh path sets it back to 1.
     */
    private int page = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mini_bus_calendar_layout);
        presenter = new MiniCalendarPresenter(this);
        // Paired with unregister in onDestroy; release() is the hook that closes this screen.
        ReleaseRegistry.register(this);
        initViews(savedInstanceState);
    }

    private void initViews(Bundle savedInstanceState) {
        swipeRefreshLayout = ((CustomerSwipeRefreshLayout) findViewById(R.id.swipe_refresh_layout));
        calendarTitleLayout = ((CalendarTitleLayout) findViewById(R.id.calendar_title_layout));
        swipeListView = ((SwipeListView) findViewById(android.R.id.list));
        emptyView = ((EmptyView) findViewById(R.id.empty_view));
        swipeRefreshLayout.setScrollView(swipeListView);
        swipeListView.attach(this, swipeRefreshLayout);
        adapter = new BusFlightAdapter(getActivity(), this);
        swipeListView.setAdapter(adapter);
        swipeListView.setEmptyView(emptyView);
        swipeListView.setItemListener(this);

        // Must run before setTime and the first load, because both read bookTime and the route
        // fields filled here.
        initArguments(savedInstanceState);

        emptyView.setImgRes(R.drawable.mini_bus_line_empty);
        emptyView.setTxtRes(R.string.mini_bus_empty_data);
        calendarTitleLayout.setDayChoose(this);
        calendarTitleLayout.setTime(bookTime);
        // First request: page is 1 and isRefreshing is still false, so the results are appended to
        // the empty adapter.
        presenter.loadBusFlights(startLocation, endLocation, bookTime, page, lineId, directType);
    }


    private void initArguments(Bundle savedInstanceState) {
        // After recreation, initialBookTime and bookTime both take the saved bookTime, so the day
        // shown at save time becomes the new reference day.
        if (savedInstanceState != null) {
            startLocation = (Location) savedInstanceState.getSerializable("start_location");
            endLocation = (Location) savedInstanceState.getSerializable("end_location");
            initialBookTime = bookTime = savedInstanceState.getLong("book_time");
            lineId = savedInstanceState.getString("line_id");
            directType = savedInstanceState.getString("dirct_type");
        } else {
            final Intent intent = getIntent();
            startLocation = ((Location) intent.getSerializableExtra("start_location"));
            endLocation = ((Location) intent.getSerializableExtra("end_location"));
            // A missing book_time defaults to now; the line and direction stay empty strings
            // unless the intent carries them.
            initialBookTime = bookTime = intent.getLongExtra("book_time", System.currentTimeMillis());
            if (intent.hasExtra("line_id"))
                lineId = intent.getStringExtra("line_id");
            if (intent.hasExtra("dirct_type"))
                directType = intent.getStringExtra("dirct_type");
        }
    }


    @Override
    public void onLoadMore() {
        // isLastPage comes from the previous response; at the end, only the footer is closed and
        // no request is sent.
        if (!isLastPage) {
            isRefreshing = false;
            page++;
            presenter.loadBusFlights(startLocation,
                    endLocation, bookTime, page, lineId, directType);
        } else {
            swipeListView.finishLoading();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    public void onRefresh() {
        // Marks the coming response as a replacement rather than an append.
        isRefreshing = true;
        page = 1;
        presenter.loadBusFlights(startLocation, endLocation, bookTime, 1, lineId, directType);
    }

    @Override
    public void onBeforeDay(long time) {
        // A new day has its own paging, so load-more is reopened before reloading.
        isLastPage = false;
        swipeListView.smoothScrollToPosition(0, 0);
        bookTime = time;
        // Example: the screen opened for 10:30 today and the user steps back to today.
        // daysFromToday is 0, so bookTime first becomes now, but the initial day also matches, so
        // the second check wins and bookTime reverts to the 10:30 timestamp.
        int daysFromToday = DateUtils.daysFromToday(bookTime);
        int initialDaysFromToday = DateUtils.daysFromToday(initialBookTime);
        if (daysFromToday == 0) {
            bookTime = System.currentTimeMillis();
        }
        if (daysFromToday == initialDaysFromToday) {
            bookTime = initialBookTime;
        }

        // Before any result has arrived, a spinner-off task is posted first; the refresh task that
        // follows turns the spinner on and reloads page 1.
        if (!hasLoaded)
            setRefreshing(false);
        scheduleLoad(true, bookTime);
    }

    @Override
    public void onAfterDay(long time) {
        isLastPage = false;
        swipeListView.smoothScrollToPosition(0, 0);
        bookTime = time;
        int daysFromToday = DateUtils.daysFromToday(bookTime);
        int initialDaysFromToday = DateUtils.daysFromToday(initialBookTime);
        // Same day matching as onBeforeDay, but the current time is not substituted for today.
        if (daysFromToday == initialDaysFromToday) {
            bookTime = initialBookTime;
        }
        if (!hasLoaded)
            setRefreshing(false);
        scheduleLoad(true, bookTime);
    }

    @Override
    public void onCurrentDayClick() {
    }

    @Override
    public void onRoadItemClick(BusFlightItem busFlightItem) {
        // Opens the route screen for the tapped flight, passing the selected bookTime and the
        // searched locations.
        startActivity(MiniBusRoadActivity.Companion.newIntent(this, startLocation, endLocation, busFlightItem.startStationId,
                busFlightItem.endStationId, busFlightItem.busFlightId, bookTime, busFlightItem.lineId));

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("start_location", startLocation);
        outState.putSerializable("end_location", endLocation);
        outState.putLong("book_time", bookTime);
        outState.putString("line_id", lineId);
        outState.putString("dirct_type", directType);
    }

    @Override
    public void onNearByLoaded(MiniBusNearBy miniBusNearBy) {
        // Closes the load-more footer whatever the outcome.
        swipeListView.finishLoading();
        // A null result leaves hasLoaded false and the list untouched; the spinner is cleared only
        // if the last scheduled task turned it on.
        if (miniBusNearBy == null) {
            if (loading)
                setRefreshing(false);
            return;
        }
        hasLoaded = true;
        // Drives onLoadMore: once true, further load-more requests only finish the footer.
        isLastPage = miniBusNearBy.getLastPage();
        List<MiniBusFlightList> busFlightList = miniBusNearBy.getBusFlightList();
        List<BusFlightItem> items = new ArrayList<>();
        for (MiniBusFlightList b : busFlightList) {
            final BusFlightItem busFlightItem = new BusFlightItem();
            busFlightItem.busFlightId = b.getBusFlightId();
            busFlightItem.lineId = b.getLineId();
            busFlightItem.lineName = b.getLineName();
            busFlightItem.endStationName = b.getEndStationName();
            busFlightItem.startStationId = b.getStartStationId();
            busFlightItem.endStationId = b.getEndStationId();
            busFlightItem.startStationName = b.getStartStationName();
            busFlightItem.departureDate = b.getDepartureDat();
            busFlightItem.price = b.getPrice();
            busFlightItem.directType = b.getDirectType();
            busFlightItem.availableSeats = b.getAvailableSeats();
            // A zero distance shows no walk text; otherwise the distance fills the format string
            // from resources.
            busFlightItem.walkDistanceText = b.getWalkDistance() == 0 ? "" : String.format(getString(R.string.minibus_calendar_walk), b.getWalkDistance());
            busFlightItem.startArrivalTime = DateUtils.formatRelativeTime(getActivity(), b.getStartExpectedArrivalTime(), true, false);
            busFlightItem.endArrivalTime = DateUtils.formatRelativeTime(getActivity(), b.getEndExpectedArrivalTime(), true, false);
            items.add(busFlightItem);
        }

        // isRefreshing is set by onRefresh and RefreshTask and cleared by onLoadMore; it decides
        // replace versus append.
        if (isRefreshing)
            adapter.setData(items);
        else
            adapter.addData(items);

    }

    /**
     * Posts a task with the current bookTime; with false it only turns the spinner off and sends
     * no request.
     */
    private void setRefreshing(boolean refreshing) {
        scheduleLoad(refreshing, bookTime);

    }


    /**
     * loading is set before posting, so onNearByLoaded sees the spinner state this task applies.
     * Any exception, such as an interrupt while waiting on the queue, drops the task silently.
     */
    private void scheduleLoad(boolean refreshing, long time) {
        try {
            taskQueue.put(new RefreshTask(refreshing, time));
            loading = refreshing;
            swipeRefreshLayout.post(taskQueue.take());
        } catch (Exception ignored) {
            //ignore
        }
    }

    @Override
    public void onItemClicked(AdapterView<?> adapterView, View view, int position) {
        // A tap only warns when no seats are left; opening a flight goes through onRoadItemClick
        // instead.
        final BusFlightItem item = (BusFlightItem) adapter.getItem(position);
        if (item != null && item.availableSeats == 0)
            ToastUtilsKt.showToast(R.string.mini_bus_no_tickets);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ReleaseRegistry.unregister(this);
    }

    @Override
    public void release() {
        // Ends the screen with finish(); onDestroy then unregisters it.
        finish();
    }

    /**
     * Carries the spinner flag and the day captured when it was scheduled, so a later change to
     * bookTime does not alter what this task requests.
     */
    private class RefreshTask implements Runnable {
        private boolean refreshing;
        private long time;

        public RefreshTask(boolean refreshing, long time) {
            this.refreshing = refreshing;
            this.time = time;
        }

        @Override
        public void run() {
            swipeRefreshLayout.setRefreshing(refreshing);
            // A refreshing task resets paging and marks the next result as a replacement before
            // requesting page 1 for its captured time.
            if (refreshing) {
                hasLoaded = false;
                isRefreshing = true;
                page = 1;
                presenter.loadBusFlights(startLocation, endLocation, time, 1, lineId, directType);
            }
        }
    }
}
