/*
 * Seeds the wallet's member-info subject with parsed JSON that holds a monthly card, three
 * frequency cards and a test-drive card. It then builds the plan screen and idles the main looper
 * so the info is drawn. The test checks the card grid's layout and savings text and moves the
 * selection from the monthly card to the last frequency card. Finally it follows the pay button
 * into the payment-method screen and checks that card's amount and id.
 */
package com.zallerex.mobikeapp.activity.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.GridLayout;
import android.view.View;
import android.widget.TextView;

import com.gojuno.koptional.Some;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.api.ApiManager;
import com.zallerex.mobikeapp.data.MUserMemberInfo;
import com.zallerex.mobikeapp.pay.activity.PaymentMethodSelectActivity;
import com.zallerex.mobikeapp.ui.SelectedLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The plan cards of a new rider: the first is chosen, and the chosen one goes on to payment. */
@RunWith(RobolectricTestRunner.class)
public class RidingPlanActivityTest {

    @Test
    public void theChosenFrequencyCardGoesToPaymentWithItsPriceAndId() throws Exception {
        MUserMemberInfo info = MUserMemberInfo.Companion.parse("{\"obMvpInfo\":{"
                + "\"monthly_payment_card\":{\"money\":1500},"
                + "\"frequency_cardList\":{\"cardList\":[{\"id\":7,\"ridingCount\":10,\"cardMoney\":800},"
                + "{\"id\":8,\"ridingCount\":20,\"cardMoney\":1550},{\"id\":9,\"ridingCount\":5,\"cardMoney\":450}]},"
                + "\"test_drive_card\":{\"limitRidingCount\":999,\"ridingMoney\":100}}}");
        // The subject is filled before buildActivity, so the member info is already there when
        // setup() runs.
        ApiManager.getInstance().getWallet().memberInfoSubject.setValue(new Some<>(info));

        RidingPlanActivity activity = Robolectric.buildActivity(RidingPlanActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        SelectedLayout monthly = activity.findViewById(R.id.sl_free_deposit);
        assertTrue(monthly.isSelected());
        GridLayout grid = activity.findViewById(R.id.gridlayout);
        // Three cards: a full row, then the odd card alone.
        assertEquals(2, grid.getChildCount());
        View lastRow = grid.getChildAt(1);
        assertEquals(View.GONE, lastRow.findViewById(R.id.right_item).getVisibility());
        // 10 rides at the default 1 yuan each, for 8 yuan, save 2.
        assertTrue(((TextView) grid.getChildAt(0).findViewById(R.id.tv_left_save_money)).getText().toString().contains("2"));

        SelectedLayout odd = lastRow.findViewById(R.id.left_item);
        // Clicking the lone card selects it and clears the monthly card, so only one plan is
        // selected at a time.
        odd.performClick();
        assertTrue(odd.isSelected());
        assertFalse(monthly.isSelected());

        activity.findViewById(R.id.pay_btn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PaymentMethodSelectActivity.class.getName(), next.getComponent().getClassName());
        // The pay extras carry type 66, the card's cardMoney of 450 as a long amount, and its id 9
        // as a string product type. All of these come from the third card in the JSON.
        assertEquals(66, next.getIntExtra("com.zallerex.mobikeapp.pay.extra.type", 0));
        assertEquals(450L, next.getLongExtra("com.zallerex.mobikeapp.pay.extra.amount", 0));
        assertEquals("9", next.getStringExtra("com.zallerex.mobikeapp.pay.extra.product.type"));
    }
}
