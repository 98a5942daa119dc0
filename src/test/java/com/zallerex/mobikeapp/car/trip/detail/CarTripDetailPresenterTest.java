package com.zallerex.mobikeapp.car.trip.detail;

import static org.junit.Assert.assertEquals;

import com.zallerex.mobikeapp.car.api.response.TripDetailBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The premier trip screen opened from the car tab's two points (no order yet) asks for a car. */
@RunWith(RobolectricTestRunner.class)
public class CarTripDetailPresenterTest {
    @Test
    public void withoutAnOrderTheAskingPanelShows() {
        final StringBuilder calls = new StringBuilder();
        TripDetailView view = new TripDetailView() {
            public void showDetail(TripDetailBean detail, Integer tripTypeId) { calls.append("detail;"); }
            public void showLoading() { calls.append("asking;"); }
            public void hideLoading() { calls.append("assigning;"); }
            public void showError() { calls.append("error;"); }
            public void showEmpty() { calls.append("inprogress;"); }
            public void showRetry() { calls.append("result;"); }
        };
        new TripDetailPresenter(view).loadTrip("");

        assertEquals("asking;", calls.toString());
    }
}
