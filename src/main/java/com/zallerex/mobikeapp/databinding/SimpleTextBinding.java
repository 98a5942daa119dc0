/*
 * Gives typed access to a small layout with a LinearLayout root, a TextView and a BaseTextView,
 * and has no variables or includes. Two ids fill slots 1 and 2 of the mapped array. A single dirty
 * bit under the instance lock records whether a rebind is owed.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evaluate.R;
import com.zallerex.infrastructure.basic.BaseTextView;

public class SimpleTextBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final BaseTextView actionText;
    /**
     * Pending-work bits, read and written only inside synchronized(this).
     */
    private long mDirtyFlags;
    public final LinearLayout rootLayout;
    public final TextView textView;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.text, 1);
        // The two ids come from different resource classes; each one must match a view in this
        // layout for its slot to be filled.
        SimpleTextBinding.sViewsWithIds.put(com.zallerex.push.R.id.action, 2);
    }
    
    public SimpleTextBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 3: the root at 0 plus the two ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 3, SimpleTextBinding.sIncludes, SimpleTextBinding.sViewsWithIds);
        this.actionText = (BaseTextView)bindings[2];
        this.rootLayout = (LinearLayout)bindings[0];
        // Clears the root's layout tag; setRootTag below stores this binding on the root instead.
        this.rootLayout.setTag(null);
        this.textView = (TextView)bindings[1];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Only bit 1 is used, because nothing is observed.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means invalidateAll has run since the last executeBindings.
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
            // Snapshot and clear under the lock, so a later invalidateAll marks the binding dirty
            // again.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
