/*
 * Shows the content text of each CountryBean from a list it keeps by reference and reports taps by
 * adapter position; it never notifies itself of changes.
 */
package com.zallerex.mobikeapp.passport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallerex.mobikeapp.passport.R;
import com.zallerex.mobikeapp.passport.area.CountryBean;

import java.util.List;

/**
 * The countries that match the search; it shows the list it is given as that list changes, and
 * reports the position of the row tapped.
 */
public class PhoneCodeListAdapter extends RecyclerView.Adapter<PhoneCodeListAdapter.ResultHolder> {

    public interface OnResultClickListener {
        void onResultClick(int position);
    }

    /**
     * This is the caller's list itself, not a copy: whoever changes it must call a notify method
     * on this adapter, or the rows and getItemCount disagree.
     */
    private final List<CountryBean> results;
    private final OnResultClickListener listener;

    public PhoneCodeListAdapter(List<CountryBean> results, OnResultClickListener listener) {
        this.results = results;
        this.listener = listener;
    }

    @Override
    public ResultHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ResultHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_phone_code, parent, false));
    }

    @Override
    public void onBindViewHolder(final ResultHolder holder, int position) {
        holder.number.setText(results.get(position).getContent());
        // Only the text view takes the tap, not the whole row.
        holder.number.setOnClickListener(v -> {
            // The position is read when tapped, since the list may have changed since binding;
            // NO_POSITION or a missing listener drops the tap.
            int clicked = holder.getAdapterPosition();
            if (clicked != RecyclerView.NO_POSITION && listener != null) {
                listener.onResultClick(clicked);
            }
        });
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    static class ResultHolder extends RecyclerView.ViewHolder {
        final TextView number;

        ResultHolder(View itemView) {
            super(itemView);
            number = (TextView) itemView.findViewById(R.id.tv_item_phone_number);
        }
    }
}
