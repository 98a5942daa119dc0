/*
 * Builds TripDetailActivity from createIntent with two points and RideTabs.PREMIER, once signed in
 * and once signed out. Signed in, create reaches the estimate request, which throws
 * UnsatisfiedLinkError here, and the test uses that error's stack to show the request was made.
 * Sign-in state lives in UserCenter and the ApiHubHolder session, both shared across tests, so
 * @After clears them.
 */
package com.zallerex.mobikeapp.car.trip.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.meituan.passport.UserCenter;
import com.meituan.passport.pojo.User;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.ApiHubHolder;
import com.zallerex.mobikeapp.car.trip.RideTabs;
import com.zallerex.mobikeapp.car.trip.bean.LocationPoint;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;

/** The premier trip screen opened from the car tab's two points (no order yet) asks for a car. */
@RunWith(RobolectricTestRunner.class)
public class TripDetailActivityTest {
    @After
    public void signOut() {
        // Both stores are cleared, because the signed-out test must see neither a user nor a
        // session.
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(null, 0);
        ApiHubHolder.getInstance().userSession.clearSession();
    }

    /**
     * Returns the controller before create, so each test decides how create is run and checked.
     */
    private static ActivityController<TripDetailActivity> newTrip() {
        Activity parent = Robolectric.setupActivity(Activity.class);
        return Robolectric.buildActivity(TripDetailActivity.class, TripDetailActivity.Companion.createIntent(parent,
                new LocationPoint(31.2, 121.4, "", ""), new LocationPoint(31.3, 121.5, "", ""), RideTabs.PREMIER));
    }

    /** The asking panel shows with its title and asks for the estimate: the trip API's hidden client (README). */
    @Test
    public void aNewTripShowsTheAskingPanelAndAsksTheEstimate() {
        // A user with a token is saved, so the screen sees a signed-in rider.
        User user = new User();
        user.token = "t";
        UserCenter.getInstance(RuntimeEnvironment.getApplication()).saveUser(user, 200);
        // the rider's id, as a sign-in answer leaves it
        ApiHubHolder.getInstance().userSession.cacheLoginInfo("{\"object\":{\"userid\":\"u1\"}}");
        ActivityController<TripDetailActivity> controller = newTrip();
        // The error stops create partway. Views set up before the estimate request stay in place
        // for the checks below.
        UnsatisfiedLinkError stop = assertThrows(UnsatisfiedLinkError.class, controller::create);
        // Each stack frame prints as class and method, so the trace contains this text only if
        // estimateTrip was on the stack when the error was raised.
        assertTrue(Arrays.toString(stop.getStackTrace()).contains("TripApi.estimateTrip"));
        // get() still returns the activity, even though create threw.
        TripDetailActivity activity = controller.get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.preview_init).getVisibility());
        assertEquals(activity.getString(R.string.ridehailing_ask_premier_title), activity.getTitle());
    }

    /** Signed out, no estimate is asked and the panel offers to estimate again. */
    @Test
    public void signedOutThePanelOffersToEstimateAgain() {
        // Signed out, create finishes without reaching the estimate request, so it does not throw.
        TripDetailActivity activity = newTrip().create().get();

        // The asking layout shows with its loading view gone, which leaves it ready to estimate
        // again.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ridehailing_asking_layout).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.ridehailing_asking_loading).getVisibility());
    }
}
