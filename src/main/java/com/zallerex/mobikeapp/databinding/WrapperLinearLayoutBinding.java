/*
 * Binds a layout made of a single tagged root linear layout, with no includes, ids, variables or
 * observed fields. Its dirty flags only show whether the rebind scheduled by invalidateAll has
 * run.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.infrastructure.basic.BaseLinearLayout;

public class WrapperLinearLayoutBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    private static final SparseIntArray sparseIds = null;
    public final BaseLinearLayout rootLayout;
    private long dirtyFlags = -1L;

    public WrapperLinearLayoutBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // With one slot and no tables, mapBindings returns an array whose slot 0 is the root; the
        // result is read directly instead of being kept.
        this.rootLayout = (BaseLinearLayout) mapBindings(bindingComponent, view, 1, includes, sparseIds)[0];
        this.rootLayout.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 stands for a full rebind; executeBindings just clears it.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
