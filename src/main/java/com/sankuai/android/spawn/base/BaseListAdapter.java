/*
 * Generic list adapter base that keeps a private copy of its items, along with a context, layout
 * inflater and Picasso instance for the item views that subclasses build. setItems replaces the
 * copy and notifies observers, and a null list counts as empty.
 */
package com.sankuai.android.spawn.base;

import android.widget.BaseAdapter;

import java.util.List;

public abstract class BaseListAdapter<T> extends BaseAdapter {


    protected android.content.Context context;

    protected List<T> items;

    protected android.view.LayoutInflater inflater;

    protected com.squareup.picasso.Picasso picasso;

    public BaseListAdapter(android.content.Context context) {
        this(context, null);

    }

    /**
     * Picasso comes from the RoboGuice injector for this context. The list is copied, so later
     * changes to the caller's list reach the adapter only through setItems. Member injection runs
     * last, after these fields are set.
     */
    public BaseListAdapter(android.content.Context context, java.util.List<T> items) {
        this.context = context;
        this.picasso = roboguice.RoboGuice.getInjector(context).getInstance(com.squareup.picasso.Picasso.class);
        if (items != null) {
            this.items = new java.util.ArrayList(items);
        }
        this.inflater =
                ((android.view.LayoutInflater) context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE));
        roboguice.RoboGuice.getInjector(context).injectMembersWithoutViews(this);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setItems(java.util.List<T> items) {
        if (items == null) {
            this.items = null;
        } else {
            this.items = new java.util.ArrayList(items);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Callers must pass a position below getCount(); when no items are set, items is null here.
     */
    public T getItem(int position) {
        return this.items.get(position);
    }

    public long getItemId(int position) {
        return position;
    }
}
