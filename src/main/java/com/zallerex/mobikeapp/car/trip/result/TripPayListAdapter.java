/*
 * Turns a list of trip payment items into list rows, each showing a channel description and a fee.
 * The adapter keeps the caller's list and inflates the row layout only when no recycled view is
 * given. It stores the row's two text views in a holder set as the view tag, so later binds skip
 * the lookups. Discount rows get a distinct title color and a minus sign before the amount.
 */
package com.zallerex.mobikeapp.car.trip.result;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.car.api.response.TripDetailPaymentPoItem;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;

import java.util.ArrayList;
import java.util.List;

public class TripPayListAdapter extends BaseAdapter {
    private Context context;
    /**
     * Starts empty, so getCount returns 0 when the constructor gets null; otherwise it is replaced
     * by the caller's own list, which is not copied.
     */
    private List<TripDetailPaymentPoItem> payItems = new ArrayList<>();

    private class PayRowHolder {
        TextView titleView;
        TextView valueView;
    }

    public TripPayListAdapter(Context context, List<TripDetailPaymentPoItem> list) {
        this.context = context;
        if (list != null) this.payItems = list;
    }

    @Override
    public int getCount() {
        return payItems.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // With no context nothing can be inflated, so the incoming view is returned as it came.
        if (context == null) return view;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(
                    R.layout.ridehailing_inprogress_unpay_itemlayout, viewGroup, false);

            PayRowHolder holder = new PayRowHolder();

            holder.titleView = (TextView) view.findViewById(R.id.ridehailing_inprogress_trip_pay_list_title);
            holder.valueView = (TextView) view.findViewById(R.id.ridehailing_inprogress_trip_pay_list_value);
            view.setTag(holder);
        }

        // Every view reaching this line carries a PayRowHolder tag, either from the block above or
        // from an earlier call that inflated it.
        PayRowHolder holder = (PayRowHolder) view.getTag();
        final TripDetailPaymentPoItem payItem = payItems.get(i);
        // A null entry skips binding, so the row's text views keep whatever they already hold.
        if (payItem != null) {
            holder.titleView.setText(payItem.describeChannel(context));
            // Discount value 1 selects the highlight color here and the minus prefix below. For
            // example, discount 1 with fee 1250 gives "-" followed by formatWithMinorUnits(1250).
            holder.titleView.setTextColor(Color.parseColor(1 == payItem.getDiscount() ? "#ff4611" : "#595d65"));
            String valueText = 1 == payItem.getDiscount() ? "-" : "";
            valueText += CurrencyFormatKt.formatWithMinorUnits(payItem.getFee());
            holder.valueView.setText(valueText);
        }
        return view;
    }
}
