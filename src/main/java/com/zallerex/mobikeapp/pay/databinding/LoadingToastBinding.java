/*
 * Binds the loading toast layout with no binding variables: the root LoadingToastView fills slot 0
 * and the background layout and text are found by id, so callers reach the views through the
 * public fields.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.pay.R;
import com.zallerex.mobikeapp.widget.LoadingToastView;

public class LoadingToastBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout backgroundLayout;
    /**
     * Starts with every bit set; the constructor's invalidateAll then narrows it to 1, the only
     * bit this binding uses.
     */
    private long dirtyFlags = -1;
    public final TextView loadingToastText;
    public final LoadingToastView loadingToastView;

    static {
        sViewsWithIds.put(R.id.background, 1);
        sViewsWithIds.put(R.id.loading_toast_text, 2);
    }

    public LoadingToastBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.backgroundLayout = (LinearLayout) bindings[1];
        this.loadingToastText = (TextView) bindings[2];
        this.loadingToastView = (LoadingToastView) bindings[0];
        this.loadingToastView.setTag(null);
        setRootTag(root);
        // Marks the binding dirty and requests a rebind, so hasPendingBindings reports true until
        // the first executeBindings runs.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No observable fields are registered (the constructor passes 0 to super), so field
        // changes never mark this binding dirty.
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
