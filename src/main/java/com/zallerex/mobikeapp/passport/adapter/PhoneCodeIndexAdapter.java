/*
 * Shows each label of the given list as a small centered text row, one per position, built in code
 * rather than from a layout.
 */
package com.zallerex.mobikeapp.passport.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * The index down the side of the country code list: one small letter per section.
 */
public class PhoneCodeIndexAdapter extends RecyclerView.Adapter<PhoneCodeIndexAdapter.LabelHolder> {

    private final List<String> labels;

    public PhoneCodeIndexAdapter(List<String> labels) {
        this.labels = labels;
    }

    @Override
    public LabelHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView label = new TextView(parent.getContext());
        // RecyclerView needs its own LayoutParams on item views; full width with wrapped height
        // gives each letter a row as tall as its text.
        label.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        label.setGravity(Gravity.CENTER);
        // setTextSize with one argument takes scaled pixels, so the letters follow the user's font
        // size setting.
        label.setTextSize(11);
        return new LabelHolder(label);
    }

    @Override
    public void onBindViewHolder(LabelHolder holder, int position) {
        holder.label.setText(labels.get(position));
    }

    @Override
    public int getItemCount() {
        return labels.size();
    }

    static class LabelHolder extends RecyclerView.ViewHolder {
        final TextView label;

        LabelHolder(TextView label) {
            super(label);
            this.label = label;
        }
    }
}
