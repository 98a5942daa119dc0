/*
 * Binds each name to the platform's activated list row and keeps one selected position across
 * rebinds. A tap moves the mark by refreshing the old and new rows, then reports the new position.
 */
package com.zallerex.mobikeapp.passport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The grid of countries the user can register in; a tap selects one country, marks it and reports
 * its position.
 */
public class CountryListAdapter extends RecyclerView.Adapter<CountryListAdapter.CountryHolder> {

    public interface OnCountryClickListener {
        void onCountryClick(int position);
    }

    private final List<String> names;
    private final OnCountryClickListener listener;
    /**
     * NO_POSITION means nothing is selected yet, so no row starts activated.
     */
    private int selected = RecyclerView.NO_POSITION;

    public CountryListAdapter(List<String> names, OnCountryClickListener listener) {
        this.names = names;
        this.listener = listener;
    }

    @Override
    public CountryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_list_item_activated_1, parent, false);
        return new CountryHolder(view);
    }

    @Override
    public void onBindViewHolder(final CountryHolder holder, int position) {
        holder.name.setText(names.get(position));
        // Set on every bind, because a recycled row would otherwise keep the activated look of the
        // row it showed before.
        holder.itemView.setActivated(position == selected);
        holder.itemView.setOnClickListener(v -> {
            // Read at tap time rather than taken from position, since rows may have moved since
            // binding. NO_POSITION, for example during a removal, makes the tap do nothing.
            int clicked = holder.getAdapterPosition();
            if (clicked == RecyclerView.NO_POSITION) {
                return;
            }
            // Example: with row 2 selected, a tap on row 5 rebinds rows 2 and 5. Tapping row 5
            // again rebinds it twice and reports 5 again.
            int previous = selected;
            selected = clicked;
            if (previous != RecyclerView.NO_POSITION) {
                notifyItemChanged(previous);
            }
            notifyItemChanged(clicked);
            if (listener != null) {
                listener.onCountryClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return names.size();
    }

    static class CountryHolder extends RecyclerView.ViewHolder {
        final TextView name;

        CountryHolder(View itemView) {
            super(itemView);
            name = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
