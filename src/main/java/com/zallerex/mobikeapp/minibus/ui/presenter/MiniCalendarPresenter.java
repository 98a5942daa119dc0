/*
 * Fetches one page of up to PAGE_SIZE nearby flights through MiniBusApi and passes the response's
 * getNearBy result to NearByCallback; the page number is forwarded as given.
 */
package com.zallerex.mobikeapp.minibus.ui.presenter;

import com.zallerex.infrastructure.location.Location;
import com.zallerex.mobikeapp.minibus.api.MiniBusApi;

import timber.log.Timber;

/**
 * Asks for the bus flights between two places from a time on, a page at a time, and hands each
 * page to the callback; a failed request hands it null.
 */
public class MiniCalendarPresenter {
    private static final int PAGE_SIZE = 20;

    private final NearByCallback callback;

    public MiniCalendarPresenter(NearByCallback callback) {
        this.callback = callback;
    }

    public void loadBusFlights(Location start, Location end, long bookTime, int page, String lineId, String directType) {
        MiniBusApi.INSTANCE.fetchNearbyBuses(start, end, bookTime, page, PAGE_SIZE, lineId, directType)
                .subscribe(response -> callback.onNearByLoaded(response.getNearBy()), error -> {
                    Timber.d(error);
                    // The error is only logged; a null page is the caller's one sign of failure,
                    // so onNearByLoaded has to accept null.
                    callback.onNearByLoaded(null);
                });
    }
}
