/*
 * Turns on the local-payment display setting through the service locator and opens the method
 * picker for a top-up. It lays out the picker's list and taps its only row, then checks the buy
 * button's text and enabled state and that the screen stays open.
 */
package com.zallerex.mobikeapp.pay.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.zallerex.mobikeapp.pay.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import zallerex.android.common.services.ServiceLocator;
import zallerex.android.common.services.Services;

@RunWith(RobolectricTestRunner.class)
public class PaymentMethodSelectActivityTest {

    @Test
    public void theLocalMethodIsListedAndPickingItEnablesPaying() {
        // The setting is written before the activity is built, so it is already on while setup
        // fills the list.
        ServiceLocator.provider.get().displayService().set(Services.Settings.KEY_LOCAL_PAYMENT, true);
        PaymentMethodSelectActivity activity = Robolectric.buildActivity(PaymentMethodSelectActivity.class,
                PaymentMethodSelectActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 1, 500L,
                        "-1", "", "", "Top up", null, "")).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_payment_method_select);
        // Without measure and layout the RecyclerView has no child views, and getChildAt(0) below
        // would return null.
        list.measure(0, 0);
        list.layout(0, 0, 480, 800);
        shadowOf(Looper.getMainLooper()).idle();
        Button buy = activity.findViewById(R.id.btn_buy);

        // Exactly one method is listed, so child 0 is the local method's row. After the click the
        // button shows the continue text and is enabled.
        assertEquals(1, list.getAdapter().getItemCount());
        list.getChildAt(0).performClick();
        assertEquals(activity.getString(R.string.zallerex_payment_continue), buy.getText().toString());
        assertTrue(buy.isEnabled());
        assertFalse(activity.isFinishing());
    }
}
