/*
 * Binds a button row: the root BaseLinearLayout at slot 0 and three ZallerexButton views found by
 * id at slots 1 to 3. HomeMapBinding casts its slot-10 include to this class, so that layout's
 * views must match these types. No field is observed, and the only state is a dirty bit that
 * invalidateAll sets and executeBindings clears.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;

public class UnlockButtonsBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts includes;
    private static final SparseIntArray viewsWithIds;
    public final ZallerexButton blueButton;
    public final BaseLinearLayout rootLayout;
    public final ZallerexButton secondaryButton;
    public final ZallerexButton primaryButton;
    private long mDirtyFlags = -1L;

    static {
        includes = null;
        // primary_button, blue_btn and secondary_button take slots 1, 2 and 3, and blue_btn
        // becomes the field blueButton.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.primary_button, 1);
        viewsWithIds.put(R.id.blue_btn, 2);
        viewsWithIds.put(R.id.secondary_button, 3);
    }

    public UnlockButtonsBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed fields, matching the empty switch in onFieldChange.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, includes, viewsWithIds);
        this.blueButton = (ZallerexButton) bindings[2];
        this.rootLayout = (BaseLinearLayout) bindings[0];
        // The root is found by its binding tag, which is cleared once the view is held.
        this.rootLayout.setTag(null);
        this.secondaryButton = (ZallerexButton) bindings[3];
        this.primaryButton = (ZallerexButton) bindings[1];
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
    public boolean setVariable(int variableId, Object variable) {
        // Every variable id is reported as set, without storing the value.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            // Clears the bit under the lock; nothing is bound to the buttons afterwards.
            mDirtyFlags = 0;
        }
    }
}
