/*
 * Wraps one inflated row: the constructor stores the holder as the row's tag, get reuses that
 * holder when a recycled row came from the same layout, and getView caches child lookups by id.
 * The setters look a child up through that cache, change it and return this so calls chain.
 */
package com.synovia.yi.adapter.listview;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Holds one row of a list and the views looked up in it, kept in the row's tag so a recycled row
 * is not searched again.
 */
public class ViewHolder {
    /**
     * Maps view ids to children; an id that was not found is stored as null and searched again on
     * the next call.
     */
    private final SparseArray<View> views = new SparseArray<>();
    private final View convertView;
    private final Context context;
    private final int layoutId;
    /**
     * Not final, because a reused holder takes the position of its new row.
     */
    private int position;

    public ViewHolder(Context context, View itemView, ViewGroup parent, int position, int layoutId) {
        this.context = context;
        this.convertView = itemView;
        this.position = position;
        this.layoutId = layoutId;
        // Setting the tag here is what lets get find this holder when ListView hands the row back.
        convertView.setTag(this);
    }

    public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        // Reuse needs a holder tag and the same layout id; a row from another layout, e.g. of a
        // different delegate, is never reused and a fresh row is inflated.
        if (convertView != null && convertView.getTag() instanceof ViewHolder
                && ((ViewHolder) convertView.getTag()).layoutId == layoutId) {
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            return holder;
        }
        // The parent supplies layout params but the row is not attached, since ListView adds it
        // itself.
        View itemView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        return new ViewHolder(context, itemView, parent, position, layoutId);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            views.put(viewId, view);
        }
        // The cast is unchecked: asking for the wrong view type fails with ClassCastException at
        // the caller's assignment.
        return (T) view;
    }

    public View getConvertView() {
        return convertView;
    }

    public Context getContext() {
        return context;
    }

    public int getLayoutId() {
        return layoutId;
    }

    public int getItemPosition() {
        return position;
    }

    public ViewHolder setText(int viewId, CharSequence text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public ViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public ViewHolder setVisible(int viewId, boolean visible) {
        View view = getView(viewId);
        // Hidden views use GONE, so they take no space in the row.
        view.setVisibility(visible ? View.VISIBLE : View.GONE);
        return this;
    }

    public ViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setOnClickListener(listener);
        return this;
    }
}
