/*
 * Binds a small tab layout: a root BaseLinearLayout and two TextViews found by id, mapped once in
 * the constructor. With no variables or observed fields, mDirtyFlags only records that
 * invalidateAll has asked for a pass, and executeBindings clears it.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.mobikeapp.R;

public class HomeTabBinding extends ViewDataBinding {

    /**
     * The layout has no included layouts, so mapBindings receives null here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds;

    static {
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tab_find_ebike, 1);
        sViewsWithIds.put(R.id.tab_find_parking, 2);
    }

    // views
    public final BaseLinearLayout tabLayout;
    public final TextView tabFindEbike;
    public final TextView tabFindParking;

    /**
     * All bits are set until the constructor's invalidateAll replaces the value with 0x1.
     */
    private long mDirtyFlags = -1L;

    public HomeTabBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, which is why onFieldChange always returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.tabLayout = (BaseLinearLayout) bindings[0];
        // Clears the root tag used for slot lookup.
        this.tabLayout.setTag(null);
        this.tabFindEbike = (TextView) bindings[1];
        this.tabFindParking = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }


    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }


    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Zeroing the flags makes hasPendingBindings return false; there are no expressions to
            // apply.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int index, Object field, int fieldId) {
        return false;
    }

}
