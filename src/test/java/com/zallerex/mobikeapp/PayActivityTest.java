/*
 * Opens PayActivity through CommonUtils.startPayActivity, as the app does, and pays against
 * LocalApiServer: pay clicks the button, waits for the toast, and reads back the newest order the
 * server recorded.
 */
package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.zallerex.mobikeapp.api.LocalApiServer;
import com.zallerex.mobikeapp.util.CommonUtils;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/**
 * The pay screen as the app opens it (CommonUtils.startPayActivity): each caller's type and amount
 * reach the order that the API stand-in makes, and Alipay leaves it unpaid; a recharge takes only
 * a whole amount typed in.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        LocalApiServer.start();
    }

    /**
     * Builds the activity from the intent that startPayActivity itself started, so the extras are
     * the ones the app sends; cents is in hundredths, 350 for 3.50. The 200 ms idle lets posted
     * work finish before the test acts.
     */
    private static PayActivity open(int payType, long cents) {
        Application app = RuntimeEnvironment.getApplication();
        CommonUtils.startPayActivity(app, payType, cents);
        Intent intent = shadowOf(app).getNextStartedActivity();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return activity;
    }

    /**
     * Returns the newest order as "paytype payapproach amount", e.g. "RECHARGE ALI_PAY 4". It
     * first waits up to about 5 s for a toast beyond those already shown, then requires a failed
     * payment that leaves the button enabled and the screen open.
     */
    private static String pay(PayActivity activity) throws Exception {
        int toasts = ShadowToast.shownToastCount();
        activity.payButton.performClick();
        for (int i = 0; i < 250 && ShadowToast.shownToastCount() == toasts; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.payButton.isEnabled());
        assertFalse(activity.isFinishing());
        // start() is called again only for its return value; orders() lists the orders made so
        // far, and the last one is taken as this payment's.
        List<JSONObject> orders = LocalApiServer.start().orders();
        JSONObject order = orders.get(orders.size() - 1);
        return order.getString("paytype") + " " + order.getString("payapproach") + " " + order.getInt("amount");
    }

    @Test
    public void eachCallerPaysItsTypeAndAmountAndAlipayLeavesItUnpaid() throws Exception {
        // LoginGuards' recharge of 3.50 owed, a deposit (the app's 299), the wallet's third-party
        // recharge (the grid's first amount).
        String owed = pay(open(1, 350));
        // The deposit screen is opened before the third-party recharge but paid after it, so its
        // order is the newest one when pay(deposit) reads the list.
        PayActivity deposit = open(2, 0);
        String third = pay(open(10, 0));

        assertEquals("RECHARGE ALI_PAY 4", owed);
        assertEquals("299 yuan", ((TextView) deposit.findViewById(R.id.pay_amount_text)).getText().toString());
        assertEquals("DEPOSIT ALI_PAY 299", pay(deposit));
        assertEquals("THIRD_ACCOUNT_RECHARGE ALI_PAY 10", third);
    }

    @Test
    public void aTypedRechargeAmountMustBeAWholeNumber() {
        PayActivity activity = open(1, 0);
        EditText other = activity.findViewById(R.id.recharge_input_other_amount);

        other.setText("12");
        assertTrue(activity.payButton.isEnabled());

        other.setText("1.5");
        // A fractional amount disables the button even after a valid one had enabled it.
        assertFalse(activity.payButton.isEnabled());
    }

    @Test
    public void tappingAGridAmountWhileTypingPaysThatAmount() {
        PayActivity activity = open(1, 0);
        EditText other = activity.findViewById(R.id.recharge_input_other_amount);
        other.requestFocus();
        other.setText("12");

        GridView grid = activity.findViewById(R.id.recharge_grid_list);
        // Tapping the grid's first amount while the typed field has focus and holds "12" replaces
        // the typed amount with 10.
        grid.performItemClick(null, 0, 0);

        assertEquals(10, activity.payAmount);
        assertTrue(activity.payButton.isEnabled());
    }

    @Test
    public void payingOfflineLeavesThePayButtonEnabled() {
        PayActivity activity = open(1, 350);
        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network makes the app see itself as offline before the click.
        shadowOf(connectivity).setActiveNetworkInfo(null);

        activity.payButton.performClick();

        assertTrue(activity.payButton.isEnabled());
    }
}
