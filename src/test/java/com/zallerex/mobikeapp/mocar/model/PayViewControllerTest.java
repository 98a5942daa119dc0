/*
 * Checks that the car-sharing PayViewController, built without a callback, reports a failed result
 * as a toast: an empty message shows the zallerex_pay_failed string, and any other message is
 * shown as given.
 */
package com.zallerex.mobikeapp.mocar.model;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.home.FaultBikeViewTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The car-sharing payment: without a caller's callback, a failed payment is told in a toast. */
@RunWith(RobolectricTestRunner.class)
public class PayViewControllerTest {
    @Test
    public void failureWithoutMessageShowsTheGenericText() {
        FaultBikeViewTest.Host host = Robolectric.buildActivity(FaultBikeViewTest.Host.class).setup().get();
        // The null callback selects the toast path; setLoading does nothing here, so only the
        // result handling runs.
        PayViewController controller = new PayViewController(host, null) {
            @Override
            public void setLoading(boolean loading) {
            }
        };
        controller.onResult(3, "");
        // Idling the main looper runs any posted work, so the latest toast is current when it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(host.getString(R.string.zallerex_pay_failed), ShadowToast.getTextOfLatestToast());
        controller.onResult(3, "card declined");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("card declined", ShadowToast.getTextOfLatestToast());
    }
}
