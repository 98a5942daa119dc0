/*
 * Opens CreditCardAddActivity through its createIntent with 66 and a key, fills in card number,
 * expiry and CVV, presses submit and checks the refusal: the error string is the latest toast and
 * the activity is still open. In one case the sixteen-digit number fails the Luhn check; in the
 * other the expiry's month is letters.
 */
package com.zallerex.mobikeapp.activity.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.DateEditText;
import com.zallerex.mobikeapp.widget.DivisionEditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CreditCardAddActivityTest {

    @Test
    public void anAdyenCardFailingTheLuhnCheckIsRefusedWithAMessage() {
        CreditCardAddActivity activity = Robolectric.buildActivity(CreditCardAddActivity.class,
                CreditCardAddActivity.createIntent(RuntimeEnvironment.getApplication(), 66, "key")).setup().get();
        DivisionEditText number = activity.findViewById(R.id.credit_card_add_edit_cardno);
        // 4242424242424241 differs from the Luhn-valid 4242424242424242 only in its last digit, so
        // the check digit alone makes it fail.
        number.setText("4242424242424241");
        ((DateEditText) activity.findViewById(R.id.credit_card_add_edit_date)).setText("1230");
        ((EditText) activity.findViewById(R.id.credit_card_add_edit_cvv2)).setText("123");

        activity.findViewById(R.id.submit).performClick();
        // Idles the main looper so work posted by the click, such as the toast, runs before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();

        // The field groups the digits in fours with spaces, so its text is no longer exactly what
        // was typed.
        assertEquals("4242 4242 4242 4241", number.getText().toString());
        assertEquals(activity.getString(R.string.zallerex_credit_card_add_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // An enabled submit button shows that the refusal did not leave the form locked.
        assertTrue(activity.findViewById(R.id.submit).isEnabled());
    }

    @Test
    public void anExpiryWithALetteredMonthIsRefusedWithAMessage() {
        CreditCardAddActivity activity = Robolectric.buildActivity(CreditCardAddActivity.class,
                CreditCardAddActivity.createIntent(RuntimeEnvironment.getApplication(), 66, "key")).setup().get();
        ((DivisionEditText) activity.findViewById(R.id.credit_card_add_edit_cardno)).setText("4242424242424242");
        ((DateEditText) activity.findViewById(R.id.credit_card_add_edit_date)).setText("ab30");
        ((EditText) activity.findViewById(R.id.credit_card_add_edit_cvv2)).setText("123");

        // The number here passes the Luhn check, so only the lettered month in ab30 can cause the
        // refusal.
        activity.findViewById(R.id.submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(activity.getString(R.string.zallerex_credit_card_add_error), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
