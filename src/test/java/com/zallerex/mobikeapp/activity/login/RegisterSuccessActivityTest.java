/*
 * Creates the registration-success screen through its companion factory with a price, an original
 * price and a card id, then taps the monthly-card offer. It checks that the purchase screen starts
 * with the same three values and that this screen finishes.
 */
package com.zallerex.mobikeapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.activity.pay.BuyMonthlyCardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegisterSuccessActivityTest {

    @Test
    public void theMonthlyCardOfferCarriesThePriceToThePurchaseScreen() {
        // 900 comes back as the price extra, 1500 as originPrice and card7 as cardId. The
        // factory's argument order is therefore price, original price, card id.
        RegisterSuccessActivity activity = Robolectric.buildActivity(RegisterSuccessActivity.class,
                RegisterSuccessActivity.Companion.createIntent(RuntimeEnvironment.getApplication(), 900, 1500, "card7"))
                .setup().get();

        activity.findViewById(R.id.tv_buy_monthly_card).performClick();

        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BuyMonthlyCardActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(900, next.getIntExtra("price", 0));
        assertEquals(1500, next.getIntExtra("originPrice", 0));
        assertEquals("card7", next.getStringExtra("cardId"));
        // isFinishing being true shows that the screen calls finish after starting the purchase,
        // so Back does not return to it.
        assertTrue(activity.isFinishing());
    }
}
