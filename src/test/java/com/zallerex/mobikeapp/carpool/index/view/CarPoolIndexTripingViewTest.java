/*
 * Builds a plain activity to host a CarPoolIndexTripingView. It hands the view a TripDetailBean
 * that Gson parses from JSON whose status is TripConstants.NEED_PAY, then clicks the view's trip
 * button. It reads Robolectric's record of the next started activity to check that it is
 * CarPoolPayActivity.
 */
package com.zallerex.mobikeapp.carpool.index.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.google.gson.Gson;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.api.response.TripDetailBean;
import com.zallerex.mobikeapp.car.trip.TripConstants;
import com.zallerex.mobikeapp.carpool.CarPoolPayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The carpool trip in progress: its button opens the screen the trip's state calls for. */
@RunWith(RobolectricTestRunner.class)
public class CarPoolIndexTripingViewTest {
    @Test
    public void theButtonOfATripToPayOpensThePayScreen() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CarPoolIndexTripingView view = new CarPoolIndexTripingView(activity);
        // Only orderId, status and the planned start and end coordinates are given; every other
        // field keeps whatever Gson leaves for absent keys.
        view.setTrip(new Gson().fromJson("{\"orderId\":\"order-1\",\"status\":" + TripConstants.NEED_PAY
                + ",\"planStartLat\":31.23,\"planStartLng\":121.47,\"planEndLat\":31.20,\"planEndLng\":121.44}", TripDetailBean.class));

        view.findViewById(R.id.ridehailing_carpool_triping_btn).performClick();

        assertEquals(CarPoolPayActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
