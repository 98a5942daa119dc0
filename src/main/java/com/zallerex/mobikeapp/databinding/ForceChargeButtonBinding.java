/*
 * Resolves one button view inside a FrameLayout root and exposes it as forceChargeButton. No
 * variables are bound and nothing is observed, so the binding's only state is a single dirty flag,
 * set by invalidateAll and cleared by executeBindings.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.zallerex.mobikeapp.R;

public class ForceChargeButtonBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;
    private long mDirtyFlags = -1;
    public final FrameLayout forceChargeButton;
    /**
     * Private: callers reach the root through getRoot(), and only the button is public.
     */
    private final FrameLayout root;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.bt_force_charge, 1);
    }

    public ForceChargeButtonBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has two slots: slot 0 for the root and slot 1 for bt_force_charge, as mapped
        // in the static block.
        Object[] bindings = mapBindings(bindingComponent, view, 2, includedLayouts, viewIdMap);
        this.forceChargeButton = (FrameLayout) bindings[1];
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(view);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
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
