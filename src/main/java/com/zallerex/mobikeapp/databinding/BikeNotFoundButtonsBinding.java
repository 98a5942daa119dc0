/*
 * Holds direct references to the views of a button row: a BaseLinearLayout root, a LinearLayout
 * and two FrameLayouts. The static id map and the constructor resolve each view once through
 * mapBindings. After that the binding only tracks one dirty flag, because it binds no variables
 * and observes nothing.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.mobikeapp.R;

public class BikeNotFoundButtonsBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    /**
     * Maps view resource ids to slots in the array that mapBindings returns. Slot 0 is always the
     * root, so the ids here start at slot 1.
     */
    private static final SparseIntArray viewIdMap;
    public final FrameLayout bikeDamaged;
    public final FrameLayout bikeNotFound;
    public final LinearLayout layoutButtons;
    /**
     * Starts with every bit set, so the binding counts as pending until the constructor's
     * invalidateAll sets it to 1 and executeBindings clears it to 0.
     */
    private long mDirtyFlags = -1;
    public final BaseLinearLayout root;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.layout_buttons, 1);
        viewIdMap.put(R.id.bike_not_found, 2);
        viewIdMap.put(R.id.bike_damaged, 3);
    }

    public BikeNotFoundButtonsBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has four slots: the root at 0 plus the three ids mapped above. Any mapped
        // index of 4 or more would not fit.
        Object[] bindings = mapBindings(bindingComponent, view, 4, includedLayouts, viewIdMap);
        this.bikeDamaged = (FrameLayout) bindings[3];
        this.bikeNotFound = (FrameLayout) bindings[2];
        this.layoutButtons = (LinearLayout) bindings[1];
        this.root = (BaseLinearLayout) bindings[0];
        // Clears the root's tag once mapBindings has read it to locate slot 0.
        this.root.setTag(null);
        setRootTag(view);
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
