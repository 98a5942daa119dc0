/*
 * Exposes the meter and label text views of one riding section, a linear layout, and binds no data
 * to them. The constructor maps three slots (meter in 1, label in 2, root in 0) and marks bit 0x1,
 * which executeBindings only clears. A parent binding can embed several instances and drive each
 * through invalidateAll, hasPendingBindings and executeBindings.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;

import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class RidingSectionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.meter, 1);
        sViewsWithIds.put(R.id.label, 2);
    }

    public final BaseTextView label;
    public final BaseTextView meter;
    /**
     * The root is private, so outside code works with the section through label, meter or the
     * binding's root view.
     */
    private final LinearLayout mboundView0;
    private long mDirtyFlags = -1;

    public RidingSectionBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, matching the onFieldChange that returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.label = (BaseTextView) bindings[2];
        this.mboundView0 = (LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        this.meter = (BaseTextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The full-refresh bit 0x1 replaces the initial -1, and hasPendingBindings stays true
            // until executeBindings runs.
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
            // Clearing in the same locked block as the read keeps dirty marks set afterwards for
            // the next pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
