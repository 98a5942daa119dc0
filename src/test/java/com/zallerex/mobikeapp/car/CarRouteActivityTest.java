/*
 * Launches CarRouteActivity with a route link that carries a fixed order id and two points plus
 * per-test query parameters. It then checks which activity was started and that the router
 * finished itself.
 */
package com.zallerex.mobikeapp.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zallerex.mobikeapp.car.trip.result.CarResultActivity;
import com.zallerex.mobikeapp.taxi.trip.detail.TaxiDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A trip link opens the screen its business type, page and status name, and the router closes. */
@RunWith(RobolectricTestRunner.class)
public class CarRouteActivityTest {
    /**
     * The finishing check runs right after create, so the routing and finish must happen in
     * onCreate. The helper returns the one activity the router started.
     */
    private Intent route(String query) {
        Intent link = new Intent(RuntimeEnvironment.getApplication(), CarRouteActivity.class)
                .setData(Uri.parse("zallerex://car/route?orderId=o1&startLat=31.2&startLng=121.4&endLat=31.3&endLng=121.5&" + query));
        CarRouteActivity activity = Robolectric.buildActivity(CarRouteActivity.class, link).create().get();
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void opensTheScreenTheLinkNames() {
        // Business type 0 with page "result" opens CarResultActivity. The link's orderId is passed
        // in ARG_ORDER_ID.
        Intent premier = route("bizType=0&page=result");
        assertEquals(CarResultActivity.class.getName(), premier.getComponent().getClassName());
        assertEquals("o1", premier.getStringExtra("ARG_ORDER_ID"));

        // a taxi on the meter (21) opens its detail whatever the page says
        Intent taxi = route("bizType=3&page=result&status=21");
        assertEquals(TaxiDetailActivity.class.getName(), taxi.getComponent().getClassName());
    }
}
