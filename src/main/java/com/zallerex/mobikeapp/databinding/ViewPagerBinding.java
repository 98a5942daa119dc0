/*
 * Wraps a layout whose only view is a ViewPager root, so with no id table and no includes
 * mapBindings needs just one slot. A single dirty bit under the instance lock tracks whether a
 * rebind is owed.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.view.ViewPager;
import android.util.SparseIntArray;
import android.view.View;

public class ViewPagerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    private long mDirtyFlags;
    public final ViewPager viewPager;
    
    static {
        sIncludes = null;
        // No id table, because the root is the only view this binding exposes.
        sViewsWithIds = null;
    }
    
    public ViewPagerBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Slot 0 of the one-slot array is the root itself, so the layout's top element must be a
        // ViewPager.
        this.viewPager = (ViewPager)ViewDataBinding.mapBindings(bindingComponent, view, 1, ViewPagerBinding.sIncludes, ViewPagerBinding.sViewsWithIds)[0];
        // Clears the root's layout tag before setRootTag stores this binding there.
        this.viewPager.setTag(null);
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 1 is used, with nothing observed and no children.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            final long mDirtyFlags = this.mDirtyFlags;
            // Clears the bit under the lock, so hasPendingBindings returns false until the next
            // invalidateAll.
            this.mDirtyFlags = 0L;
        }
    }
}
