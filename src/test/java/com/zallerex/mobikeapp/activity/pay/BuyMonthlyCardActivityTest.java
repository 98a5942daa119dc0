/*
 * Builds the monthly-card purchase screen with a price of 900, an original price of 1500 and card
 * id card7. It checks that buying starts the payment-method screen with the card's type, amount
 * and package. It then checks that a paid result opens the success screen and closes this one.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BuyMonthlyCardActivityTest {

    @Test
    public void buyingPaysTheCardPriceAndAPaidResultOpensTheSuccessScreen() {
        BuyMonthlyCardActivity activity = Robolectric.buildActivity(BuyMonthlyCardActivity.class,
                BuyMonthlyCardActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 900, 1500, "card7"))
                .setup().get();
        // The original-price view is expected to show because 1500 is passed alongside the 900
        // price.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_monthly_card_original_price).getVisibility());

        activity.findViewById(R.id.btn_buy).performClick();
        Intent pay = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentMethodSelectActivity.class.getName(), pay.getComponent().getClassName());
        assertEquals(5, pay.getIntExtra("com.zallerex.mobikeapp.pay.extra.type", 0));
        assertEquals(900L, pay.getLongExtra("com.zallerex.mobikeapp.pay.extra.amount", 0));
        // The card id reaches payment under the package extra, not under the product-type extra
        // that the plan screen uses for frequency cards.
        assertEquals("card7", pay.getStringExtra("com.zallerex.mobikeapp.pay.extra.package"));

        // onEvent is called directly with an order id and RESULT_OK. getNextStartedActivity
        // already consumed the payment-method intent above, so the success screen must be the next
        // one queued.
        activity.onEvent("order1", Activity.RESULT_OK);
        assertEquals(BuyMonthlyCardSuccessActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
