/*
 * Drives CreditCardAdapter through a real RecyclerView laid out under Robolectric, with one card
 * that expired last year and one that expires three years ahead. It checks that only the expired
 * card shows the expired text given to the constructor. It also checks that both the radio buttons
 * and getSelectedCardRef follow setSelectedPosition.
 */
package com.zallerex.mobikeapp.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.GlobalPaymentMethodResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class CreditCardAdapterTest {

    /**
     * Fills only ref, summary and the expiry. The expiry fields are strings, so the year and month
     * numbers are converted with String.valueOf.
     */
    private static GlobalPaymentMethodResponse.GlobalPaymentMethodCard card(String ref, int year, int month) {
        GlobalPaymentMethodResponse.GlobalPaymentMethodCard card = new GlobalPaymentMethodResponse.GlobalPaymentMethodCard();
        card.ref = ref;
        card.summary = "4242";
        card.expiryYear = String.valueOf(year);
        card.expiryMonth = String.valueOf(month);
        return card;
    }

    @Test
    public void anExpiredCardShowsItsWarningAndTheSelectionGivesTheRef() {
        Calendar now = Calendar.getInstance();
        // The first string is the text an expired card's error view shows, as the assertions below
        // confirm.
        CreditCardAdapter adapter = new CreditCardAdapter("expired", "expiring");
        // Expiries are taken relative to today so the test stays valid over time. January of last
        // year is already past, and June three years ahead shows no warning.
        adapter.replaceData(Arrays.asList(card("old", now.get(Calendar.YEAR) - 1, 1),
                card("good", now.get(Calendar.YEAR) + 3, 6)));
        RecyclerView list = new RecyclerView(RuntimeEnvironment.getApplication());
        list.setLayoutManager(new LinearLayoutManager(RuntimeEnvironment.getApplication()));
        list.setAdapter(adapter);
        adapter.setSelectedPosition(1);
        // Measure and layout must run before getChildAt returns bound rows. The 480 by 1200 pixel
        // area leaves room for both rows.
        list.measure(0, 0);
        list.layout(0, 0, 480, 1200);

        TextView oldError = list.getChildAt(0).findViewById(R.id.credit_card_item_error);
        assertEquals("expired", oldError.getText().toString());
        assertEquals(View.VISIBLE, oldError.getVisibility());
        // The valid card's error view is hidden with GONE, not just left empty.
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.credit_card_item_error).getVisibility());
        assertFalse(((RadioButton) list.getChildAt(0).findViewById(R.id.radio)).isChecked());
        assertTrue(((RadioButton) list.getChildAt(1).findViewById(R.id.radio)).isChecked());
        assertEquals("good", adapter.getSelectedCardRef());
    }
}
