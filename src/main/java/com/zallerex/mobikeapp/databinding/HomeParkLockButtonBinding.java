/*
 * Resolves the views of a park-lock button: a FrameLayout root, a confirm LinearLayout, a
 * countdown ProgressBar and two text views. The views are found once in the constructor and
 * exposed as public fields. With no bound variables and nothing observed, the only state is one
 * dirty flag that invalidateAll sets and executeBindings clears. FragmentHomeBinding holds one of
 * these as parkLockButtonLayer and drives its invalidation and execution.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class HomeParkLockButtonBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;
    public final LinearLayout confirmLayout;
    public final ProgressBar countDownProgress;
    private long mDirtyFlags = -1;
    public final BaseTextView parkText;
    /**
     * Public, so callers can reach the root as a FrameLayout without casting getRoot().
     */
    public final FrameLayout root;
    public final TextView shortRide;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        // The ids map to slots 1 to 4, because slot 0 is the root.
        sparseIntArray.put(R.id.lay_confirm, 1);
        viewIdMap.put(R.id.count_down_progress, 2);
        viewIdMap.put(R.id.park_text, 3);
        viewIdMap.put(R.id.short_ride, 4);
    }

    public HomeParkLockButtonBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has five slots: the root at 0 and the four mapped ids at 1 to 4.
        Object[] bindings = mapBindings(bindingComponent, view, 5, includedLayouts, viewIdMap);
        this.countDownProgress = (ProgressBar) bindings[2];
        this.confirmLayout = (LinearLayout) bindings[1];
        this.root = (FrameLayout) bindings[0];
        this.root.setTag(null);
        this.parkText = (BaseTextView) bindings[3];
        this.shortRide = (TextView) bindings[4];
        setRootTag(view);
        // Marks the binding dirty right away, so it reports pending work until its first
        // executeBindings.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only bit this binding uses. Any nonzero value counts as pending.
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
            // Reading and clearing under the same lock means a concurrent invalidateAll either
            // happens before the clear or leaves the flag set afterwards.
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
