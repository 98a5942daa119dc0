/*
 * Checks that TripPayListAdapter turns each TripDetailPaymentPoItem into a row whose title and
 * value TextViews are found by id in the view that getView returns. The two items differ in the
 * second and last constructor arguments, and the second row's title, the sign of its amount and
 * its title colour all differ from the first row's. Expected amounts come from
 * CurrencyFormatKt.formatWithMinorUnits, so the checks follow that formatter's output.
 */
package com.zallerex.mobikeapp.car.trip.result;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.api.response.TripDetailPaymentPoItem;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A trip's bill lists each payment; a discount shows with a minus in the highlight colour. */
@RunWith(RobolectricTestRunner.class)
public class TripPayListAdapterTest {
    @Test
    public void listsPaymentsAndMarksDiscounts() {
        // A real Activity supplies the context and resources needed to inflate rows and resolve
        // the wallet string.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second item has a null title, and its row shows the wallet channel string instead,
        // as the check on its title expects.
        TripPayListAdapter adapter = new TripPayListAdapter(activity, Arrays.asList(
                new TripDetailPaymentPoItem("Card", 7, 1250, 0),
                new TripDetailPaymentPoItem(null, 101, 300, 1)));
        // A null convertView makes each getView call build a fresh row; the parent only serves
        // inflation.
        FrameLayout parent = new FrameLayout(activity);

        View paid = adapter.getView(0, null, parent);
        TextView paidTitle = paid.findViewById(R.id.ridehailing_inprogress_trip_pay_list_title);
        TextView paidValue = paid.findViewById(R.id.ridehailing_inprogress_trip_pay_list_value);
        assertEquals("Card", paidTitle.getText().toString());
        assertEquals(CurrencyFormatKt.formatWithMinorUnits(1250), paidValue.getText().toString());
        // getCurrentTextColor returns a packed int, so Color.parseColor yields the exact value to
        // compare against.
        assertEquals(Color.parseColor("#595d65"), paidTitle.getCurrentTextColor());

        View discount = adapter.getView(1, null, parent);
        TextView discountTitle = discount.findViewById(R.id.ridehailing_inprogress_trip_pay_list_title);
        TextView discountValue = discount.findViewById(R.id.ridehailing_inprogress_trip_pay_list_value);
        assertEquals(activity.getString(R.string.ridehailing_inprogress_end_paychannel_wallet), discountTitle.getText().toString());
        // The amount 300 is formatted the same way as a payment and then prefixed with a minus
        // sign.
        assertEquals("-" + CurrencyFormatKt.formatWithMinorUnits(300), discountValue.getText().toString());
        assertEquals(Color.parseColor("#ff4611"), discountTitle.getCurrentTextColor());
    }
}
