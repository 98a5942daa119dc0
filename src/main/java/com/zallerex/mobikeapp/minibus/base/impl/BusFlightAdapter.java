/*
 * Renders one BusFlightItem per row of the mini_bus_flight_item layout and routes the buy tap to a
 * listener the host passes in. getView reuses a recycled row when it is given one. Each call
 * rewrites every text, the enabled state and the click listener, so no value from the row's
 * earlier item survives.
 */
package com.zallerex.mobikeapp.minibus.base.impl;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.minibus.base.BusListAdapter;
import com.zallerex.mobikeapp.minibus.model.BusFlightItem;

/**
 * The flights of a day: line, stops with their arrival times, the walk to the first stop, price
 * and seats left; a flight with seats is booked through the listener.
 */
public class BusFlightAdapter extends BusListAdapter<BusFlightItem> {

    public interface BusFlightAdapterListener {
        void onRoadItemClick(BusFlightItem busFlightItem);
    }

    private final Context context;
    private final BusFlightAdapterListener listener;

    public BusFlightAdapter(Context context, BusFlightAdapterListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.mini_bus_flight_item, parent, false);
        final BusFlightItem item = getItem(position);
        ((TextView) view.findViewById(R.id.tv_flight_line)).setText(item.lineName);
        ((TextView) view.findViewById(R.id.tv_flight_start)).setText(item.startArrivalTime + " " + item.startStationName);
        ((TextView) view.findViewById(R.id.tv_flight_end)).setText(item.endArrivalTime + " " + item.endStationName);
        ((TextView) view.findViewById(R.id.tv_flight_walk)).setText(item.walkDistanceText);
        ((TextView) view.findViewById(R.id.tv_flight_price)).setText(item.price);
        ((TextView) view.findViewById(R.id.tv_flight_seats)).setText(
                context.getString(R.string.mini_bus_flight_seats, item.availableSeats));
        View buy = view.findViewById(R.id.tv_flight_buy);
        // Zero or fewer seats disables the buy view, so with availableSeats 0 its click never
        // reaches the listener; 3 seats leaves it enabled.
        buy.setEnabled(item.availableSeats > 0);
        // The lambda captures this call's item, so a recycled row books the flight it now shows.
        buy.setOnClickListener(v -> listener.onRoadItemClick(item));
        return view;
    }
}
