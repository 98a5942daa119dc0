/*
 * Checks that MocarDetailActivity, opened through createIntent with an order id and status 3, puts
 * DetailEndTripStateFragment in the fragment container, hides the return point and customer
 * service views, and sets the end-of-trip title.
 */
package com.zallerex.mobikeapp.mocar.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.mocar.ui.detail.DetailEndTripStateFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The car rental detail: an order that has ended (status 3) opens on the end-trip card, with the
 * return-point, locate and customer service buttons hidden.
 * (Staged: goes to src/test once MocarDetailActivity is listed with the launcher cycle.)
 */
@RunWith(RobolectricTestRunner.class)
public class MocarDetailActivityTest {
    @Test
    public void anEndedTripOpensTheEndTripCard() {
        Activity parent = Robolectric.buildActivity(Activity.class).create().get();
        Intent intent = MocarDetailActivity.Companion.createIntent(parent, "order-1", 3);
        // The activity is taken only through create, start and resume before the checks.
        MocarDetailActivity activity = Robolectric.buildActivity(MocarDetailActivity.class, intent)
                .create().start().resume().get();
        // Idling the main looper lets pending work, such as a fragment transaction, finish before
        // the container is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        Fragment shown = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        assertTrue(shown instanceof DetailEndTripStateFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.textViewReturnPoint).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.customer_service2).getVisibility());
        // The title is compared as literal text.
        assertEquals("行程结束", activity.getTitle().toString());
    }
}
