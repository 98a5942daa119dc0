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
     * A null list leaves items null, so getCount reports 0 until setItems supplies data.
     */
    public BaseListAdapter(android.content.Context paramContext, java.util.List<T> paramList) {
        this.context = paramContext;
        // Picasso comes from the injector bound to this context, so the context must belong to a
        // RoboGuice-enabled application.
        this.picasso = roboguice.RoboGuice.getInjector(paramContext).getInstance(com.squareup.picasso.Picasso.class);
        if (paramList != null) {
            // The list is copied, so later changes to the caller's list do not reach the adapter
            // without setItems.
            this.items = new java.util.ArrayList(paramList);
        }
        this.inflater =
                ((android.view.LayoutInflater) paramContext.getSystemService("layout_inflater"));
        // Member injection runs last, after the fields above are already set.
        roboguice.RoboGuice.getInjector(paramContext).injectMembersWithoutViews(this);
    }


    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    public void setItems(java.util.List<T> paramList) {
        if (paramList == null) {
            this.items = null;
        } else {
            this.items = new java.util.ArrayList(paramList);
        }
        notifyDataSetChanged();
    }

    public int getCount() {
        return this.items == null ? 0 : this.items.size();
    }

    /**
     * Throws when items is null, because getCount reports 0 in that case.
     */
    public T getItem(int paramInt) {
        return this.items.get(paramInt);
    }

    /**
     * The position doubles as the id, so ids are not stable across setItems calls.
     */
    public long getItemId(int paramInt) {
        return paramInt;
    }
}
