/*
 * Calls CustomerServiceHelper's two static entry points on a bare ZallerexActivity host and reads
 * the activities they start from the shadow activity. With no rider signed in, the customer
 * service sheet opened from source 0 starts HelpCardActivity, and the unlock failure report starts
 * ReportUnlockFailActivity. Each assertion pops one recorded start, so the two calls must stay in
 * this order.
 */
package com.zallerex.mobikeapp.ui.home.deprecated;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.zallerex.android.app.AppContext;
import com.zallerex.mobikeapp.HelpCardActivity;
import com.zallerex.mobikeapp.activity.customer.ReportUnlockFailActivity;
import com.zallerex.mobikeapp.app.ZallerexActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Customer service from the home map: a signed-out rider gets the help card, an unlock failure its report. */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceHelperTest {

    public static class Host extends ZallerexActivity {
        public Host() {
            super(false, false);
        }
    }

    @Test
    public void signedOutRiderGetsHelpCardAndNoRideGoesToUnlockFailReport() {
        Application app = RuntimeEnvironment.getApplication();
        if (AppContext.get() == null) {
            AppContext.init(app);
        }
        Host host = Robolectric.buildActivity(Host.class).setup().get();

        // 0 is the open-from source; with no one signed in, this call starts the help card
        // activity instead of showing a sheet.
        CustomerServiceHelper.showCustomerServiceSheet(host, 0);
        assertEquals(HelpCardActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());

        // This report call is made with no ride under way, as the test's name says.
        CustomerServiceHelper.openUnlockFailReport(host);
        assertEquals(ReportUnlockFailActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
