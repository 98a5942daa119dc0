/*
 * Binds a layout whose root is a Toolbar and that has no id'd children or variables;
 * PayMethodBinding embeds it as an included layout and calls its invalidation and execution.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

public class ToolbarBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Null because the layout has no child views with ids, so mapBindings below needs only slot 0
     * for the root.
     */
    private static final SparseIntArray sViewsWithIds = null;
    private long dirtyFlags = -1;
    public final Toolbar toolbar;

    public ToolbarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        this.toolbar = (Toolbar) mapBindings(bindingComponent, root, 1, sIncludes, sViewsWithIds)[0];
        this.toolbar.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Single dirty bit; the parent's invalidateAll() sets it through this method.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The parent's hasPendingBindings() reads this to decide whether it has pending work.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false because nothing is observed; the super call passes 0 local fields.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
