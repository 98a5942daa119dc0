/*
 * Checks that the minibus PayViewController passes a payment result to the callback it was built
 * with, here recorded as "status:message", and shows no toast.
 */
package com.zallerex.mobikeapp.minibus.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The minibus payment: a caller's callback takes the result in place of the toast. */
@RunWith(RobolectricTestRunner.class)
public class PayViewControllerTest {
    @Test
    public void theCallersCallbackTakesTheResult() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        String[] got = {null};
        // The one-slot array lets the lambda record the result; setLoading is overridden to do
        // nothing so the test does not depend on the loading view.
        PayViewController controller = new PayViewController(host, (status, message) -> got[0] = status + ":" + message) {
            @Override
            public void setLoading(boolean loading) {
            }
        };
        controller.onResult(3, "declined");
        // Draining the main looper runs any work the result handling posted before the checks read
        // it.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("3:declined", got[0]);
        assertNull(ShadowToast.getLatestToast());
    }
}
