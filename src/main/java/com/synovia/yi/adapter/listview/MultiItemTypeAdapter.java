/*
 * A BaseAdapter over a list the caller owns hands each row to an ItemViewDelegate chosen by
 * ItemViewDelegateManager. getItemViewType asks the manager for a type per item, and getView maps
 * that type back to a delegate. It then reuses or inflates a ViewHolder for the delegate's layout
 * and lets the delegate fill it. Delegates must be added before the adapter is set on a ListView,
 * which reads the type count at that point.
 */
package com.synovia.yi.adapter.listview;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.synovia.yi.adapter.listview.base.ItemViewDelegate;
import com.synovia.yi.adapter.listview.base.ItemViewDelegateManager;

import java.util.List;

/**
 * A ListView adapter whose rows are drawn by delegates, one per kind of item.
 */
public class MultiItemTypeAdapter<T> extends BaseAdapter {
    protected Context mContext;
    /**
     * The list is held, not copied, so changes made by the caller show after notifyDataSetChanged.
     */
    protected List<T> mDatas;

    private final ItemViewDelegateManager<T> mItemViewDelegateManager = new ItemViewDelegateManager<>();

    public MultiItemTypeAdapter(Context context, List<T> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public MultiItemTypeAdapter<T> addItemViewDelegate(ItemViewDelegate<T> delegate) {
        mItemViewDelegateManager.addDelegate(delegate);
        return this;
    }

    @Override
    public int getViewTypeCount() {
        // At least 1 because ListView rejects a type count below 1, e.g. before any delegate is
        // added.
        return Math.max(1, mItemViewDelegateManager.getItemViewDelegateCount());
    }

    @Override
    public int getItemViewType(int position) {
        // Returned types must lie in 0 to getViewTypeCount() minus 1 for ListView's recycling to
        // work.
        return mItemViewDelegateManager.getItemViewType(mDatas.get(position), position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemViewDelegate<T> delegate = mItemViewDelegateManager.getItemViewDelegate(getItemViewType(position));
        // The layout id is passed so ViewHolder.get recycles convertView only when it was built
        // for the same layout.
        ViewHolder holder = ViewHolder.get(mContext, convertView, parent, delegate.getItemViewLayoutId(), position);
        delegate.convert(holder, getItem(position), position);
        return holder.getConvertView();
    }

    @Override
    public int getCount() {
        // A null list reads as empty, but getItem still needs a real list.
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public List<T> getDatas() {
        return mDatas;
    }
}
