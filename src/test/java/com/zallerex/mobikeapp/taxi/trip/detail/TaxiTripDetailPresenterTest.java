package com.zallerex.mobikeapp.taxi.trip.detail;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A taxi detail screen opened without an order id shows the booking panel (no trip: idle). */
@RunWith(RobolectricTestRunner.class)
public class TaxiTripDetailPresenterTest {
    @Test
    public void anEmptyOrderShowsTheBookingPanel() {
        final StringBuilder calls = new StringBuilder();
        TaxiDetailView view = new TaxiDetailView() {
            public void showTripStatus(Integer status, boolean taxi, boolean enabled) { calls.append("status;"); }
            public void setPayButtonVisible(boolean visible) { calls.append("pay;"); }
            public void showTripEnd(TripDetailBean tripDetail, Integer resultType) { calls.append("end;"); }
            public void showCancelDialog() { calls.append("asking;"); }
            public void showPayDialog() { calls.append("inprogress;"); }
            public void showRating() { calls.append("manual;"); }
            public void showInvoice() { calls.append("invoice;"); }
            public void showSupport() { calls.append("support;"); }
        };
        new TripDetailPresenter(view).loadTrip("");

        assertEquals("asking;", calls.toString());
    }
}
