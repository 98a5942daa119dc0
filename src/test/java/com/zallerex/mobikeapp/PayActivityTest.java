package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.mobikeapp.api.LocalApiServer;
import com.zallerex.mobikeapp.util.AccountManager;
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
 * The pay screen: a deposit shows its fixed amount; a recharge takes only a whole amount typed in,
 * and its order, from the API stand-in, goes to the Alipay stand-in, which leaves it unpaid.
 */
@RunWith(RobolectricTestRunner.class)
public class PayActivityTest {

    private static PayActivity open(AccountManager.PayType type, int amount) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PayActivity.class)
                .putExtra(PayActivity.EXTRA_PAY_TYPE, type.ordinal())
                .putExtra(PayActivity.EXTRA_PAY_AMOUNT, amount);
        return Robolectric.buildActivity(PayActivity.class, intent).setup().get();
    }

    @Test
    public void aDepositShowsItsFixedAmount() {
        PayActivity activity = open(AccountManager.PayType.DEPOSIT, 99);

        assertEquals("99 yuan", ((TextView) activity.findViewById(R.id.pay_amount_text)).getText().toString());
    }

    @Test
    public void aTypedRechargeAmountMustBeAWholeNumber() {
        PayActivity activity = open(AccountManager.PayType.RECHARGE, 0);
        EditText other = activity.findViewById(R.id.recharge_input_other_amount);

        other.setText("12");
        assertTrue(activity.payButton.isEnabled());

        other.setText("1.5");
        assertFalse(activity.payButton.isEnabled());
    }

    @BeforeClass
    public static void startServer() throws Exception {
        LocalApiServer.start();
    }

    @Test
    public void aRechargeOrderReachesAlipayAndEndsUnpaid() throws Exception {
        // 1: a recharge, as the app's callers ask for one.
        CommonUtils.startPayActivity(RuntimeEnvironment.getApplication(), 1);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        PayActivity activity = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        ((EditText) activity.findViewById(R.id.recharge_input_other_amount)).setText("30");

        activity.payButton.performClick();
        for (int i = 0; i < 250 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.payButton.isEnabled());
        List<JSONObject> orders = LocalApiServer.start().orders();
        JSONObject order = orders.get(orders.size() - 1);
        assertEquals("RECHARGE ALI_PAY 30", order.getString("paytype") + " " + order.getString("payapproach") + " " + order.getInt("amount"));
    }
}
