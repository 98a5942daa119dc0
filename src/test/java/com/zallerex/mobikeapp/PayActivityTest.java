package com.zallerex.mobikeapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zallerex.mobikeapp.util.AccountManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The pay screen: a deposit shows its fixed amount; a recharge takes only a whole amount typed in. */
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
}
