/*
 * Resolves a loading indicator: a BaseFrameLayout root, a ProgressBar and a BaseTextView for the
 * message. The constructor finds the views through mapBindings and marks the binding dirty.
 * executeBindings only clears that flag, because the layout binds no variables.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ProgressBar;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class LoadingProgressBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;
    private long mDirtyFlags = -1;
    public final BaseTextView messageText;
    public final ProgressBar progress;
    /**
     * Private: callers reach the root through getRoot().
     */
    private final BaseFrameLayout rootLayout;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.progress, 1);
        // The message view is looked up by an id from com.evaluate.R instead of this app's R. Only
        // the numeric id matters to mapBindings, so slot 2 stays null if the view does not carry
        // that id.
        viewIdMap.put(com.evaluate.R.id.text, 2);
    }

    public LoadingProgressBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has three slots: root at 0, progress at 1, text at 2.
        Object[] bindings = mapBindings(bindingComponent, view, 3, includedLayouts, viewIdMap);
        this.rootLayout = (BaseFrameLayout) bindings[0];
        // Clears the root's tag after mapBindings has used it to find slot 0.
        this.rootLayout.setTag(null);
        this.messageText = (BaseTextView) bindings[2];
        this.progress = (ProgressBar) bindings[1];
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
