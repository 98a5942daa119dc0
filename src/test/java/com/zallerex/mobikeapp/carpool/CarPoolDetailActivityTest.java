/*
 * Launches CarPoolDetailActivity and CarPoolPayActivity through each class's LAUNCHER intent
 * builder and checks what each screen shows. The detail screen takes its title from the tab it is
 * given and fills its two point views from the names of the pickup and dropoff points. The pay
 * screen is given an order id and tries to load that order. When the load fails, the test sees a
 * network-error toast, the activity finishing, and the pay title still in place.
 */
package com.zallerex.mobikeapp.carpool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.trip.RideTabs;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/** The carpool tab opens the trip's detail and pay screens on its points and order. */
@RunWith(RobolectricTestRunner.class)
public class CarPoolDetailActivityTest {
    /**
     * Only each point's name is read back; the other fields only need to satisfy the constructor.
     */
    private final LocationPoint pickup = new LocationPoint(31.23, 121.47, "021", "People's Square", null, 0f);
    private final LocationPoint dropoff = new LocationPoint(31.20, 121.44, "021", "Xujiahui", null, 0f);

    @Test
    public void newCarpoolShowsItsPoints() {
        // The plain parent activity serves only as the Context for createIntent.
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        CarPoolDetailActivity activity = Robolectric.buildActivity(CarPoolDetailActivity.class,
                CarPoolDetailActivity.LAUNCHER.createIntent(parent, pickup, dropoff, RideTabs.CARPOOL)).setup().get();

        assertEquals("People's Square", ((TextView) activity.findViewById(R.id.carpool_detail_point_a)).getText().toString());
        assertEquals("Xujiahui", ((TextView) activity.findViewById(R.id.carpool_detail_point_b)).getText().toString());
        // Passing RideTabs.CARPOOL is what makes the carpool tab string the screen title.
        assertEquals(activity.getString(R.string.ridehailing_index_tab_carpool), activity.getTitle().toString());
        // The screen stays open, which shows that the points it was given were accepted.
        assertFalse(activity.isFinishing());
    }

    @Test
    public void orderThatCannotLoadClosesThePayScreen() {
        Activity parent = Robolectric.buildActivity(Activity.class).setup().get();
        CarPoolPayActivity activity = Robolectric.buildActivity(CarPoolPayActivity.class,
                CarPoolPayActivity.LAUNCHER.createIntent(parent, "order-1", pickup, dropoff)).setup().get();
        // Idling the main looper lets queued work, such as the result of the order load, run
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        // Signed out, the order's detail cannot be fetched.
        assertEquals(activity.getString(R.string.ridehailing_net_error), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.isFinishing());
        // The title is set even though the screen is already closing.
        assertEquals(activity.getString(R.string.ridehailing_inprogress_end_pay_title), activity.getTitle().toString());
    }
}
