/*
 * Gives typed access to a ConstraintLayout root that holds a TextView and an ImageView, and has no
 * variables or includes. Two ids map to slots 1 and 2, with the root at slot 0. One dirty bit
 * under the instance lock tracks whether a rebind is owed.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class UserMoBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-work bits, touched only inside synchronized(this).
     */
    private long mDirtyFlags;
    private final ConstraintLayout rootLayout;
    public final TextView userMoText;
    public final ImageView userMoUpdateView;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.user_mo_text, 1);
        UserMoBinding.sViewsWithIds.put(R.id.user_mo_update_view, 2);
    }
    
    public UserMoBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 3: the root plus the two ids from the static table.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 3, UserMoBinding.sIncludes, UserMoBinding.sViewsWithIds);
        // Slot 0 is the root view itself, so the layout's top element must be a ConstraintLayout
        // or this cast fails.
        this.rootLayout = (ConstraintLayout)bindings[0];
        // Clears the root's layout tag; setRootTag below stores this binding on the root.
        this.rootLayout.setTag(null);
        this.userMoText = (TextView)bindings[1];
        this.userMoUpdateView = (ImageView)bindings[2];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the single bit used here; there are no children to forward to.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // True from construction until the first executeBindings clears the bit.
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
            // Snapshot and clear under the lock, so invalidation that happens later is not lost.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
