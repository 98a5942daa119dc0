/*
 * Signs a user in through the user center, builds a taxi-tab booking intent with two points and a
 * fixed time, and runs the detail activity's create. create is expected to stop with
 * UnsatisfiedLinkError from the price request after the form is filled. The test then reads the
 * selected option, the formatted time and the title from the partly created activity. The @After
 * hook saves a null user so later tests start signed out.
 */
package com.zallerex.mobikeapp.taxi.trip.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.trip.RideTabs;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;
import com.zallerex.mobikeapp.carpool.index.dialog.TimeSelectDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Date;

/** A taxi booked from the taxi tab opens its detail screen on the asking form. */
@RunWith(RobolectricTestRunner.class)
public class TaxiDetailActivityTest {
    @After
    public void signOut() {
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(null, 0);
    }

    /** The form shows the booking's option and time, and the price is asked: the trip API's hidden client (README). */
    @Test
    public void aBookingShowsItsTimeAndAsksThePrice() {
        // A user with a token is stored before the screen is created; 200 is passed to saveUser
        // unchanged.
        User user = new User();
        user.token = "t";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, 200);
        Activity parent = Robolectric.setupActivity(Activity.class);
        // A fixed epoch-millisecond value; the expected text below is made with the screen's own
        // formatter from this same value.
        long time = 1_900_000_000_000L;
        ActivityController<TaxiDetailActivity> controller = Robolectric.buildActivity(TaxiDetailActivity.class,
                TaxiDetailActivity.launcher.createBookingIntent(parent, new LocationPoint(31.2, 121.4, "", ""),
                        new LocationPoint(31.3, 121.5, "", ""), time, true, RideTabs.TAXI));
        // assertThrows returns the error. The stack-trace check ties it to the price call, so any
        // other native failure inside create fails the test.
        UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, controller::create);
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("TripApi.getTaxiPrice"));
        // get() returns the activity even though create did not complete, and the views filled
        // before the price call can already be read.
        TaxiDetailActivity activity = controller.get();
        assertTrue(activity.findViewById(R.id.taxi_form_option_book).isSelected());
        assertEquals(TimeSelectDialog.FORMATTER.format(new Date(time)),
                ((TextView) activity.findViewById(R.id.taxi_form_time)).getText().toString());
        assertEquals(activity.getString(R.string.ridehailing_ask_premier_title), activity.getTitle());
    }
}
