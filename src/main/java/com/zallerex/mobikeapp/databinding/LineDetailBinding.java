package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.flexbox.FlexboxLayout;
import com.synovia.yi.R;

public class LineDetailBinding extends ViewDataBinding {
    /**
     * No included layouts, so null is passed to mapBindings and only the id table is used.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FlexboxLayout flexBoxLayout;
    public final RecyclerView lineDetailList;
    public final RecyclerView lineItemList;
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final TextView titleView;
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_title, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.flex_box_layout, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.line_item, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.line_detail, 5);
    }

    public LineDetailBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Six slots: the root at 0 and the five ids at 1 to 5, matching the static table.
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.flexBoxLayout = (FlexboxLayout) bindings[3];
        this.lineDetailList = (RecyclerView) bindings[5];
        this.lineItemList = (RecyclerView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        // The root's binding tag has already been read by mapBindings, so it is cleared here.
        this.rootLayout.setTag(null);
        this.titleView = (TextView) bindings[2];
        this.toolbar = (Toolbar) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Schedules executeBindings; with nothing bound, that pass only resets the flag to 0.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Any nonzero value counts as pending, whether it is the starting -1 or the 1 set by
            // invalidateAll.
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
