/*
 * Gives typed access to a FrameLayout root that holds one OrientationAwareRecyclerView, and has no
 * variables or includes. One id fills slot 1 and the root fills slot 0. A single dirty bit under
 * the instance lock tracks whether a rebind is owed.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.github.rubensousa.gravitysnaphelper.OrientationAwareRecyclerView;
import com.zallerex.mobikeapp.R;

public class WalletCardListBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    /**
     * Pending-work bits, read and written only inside synchronized(this).
     */
    private long mDirtyFlags;
    public final FrameLayout rootLayout;
    public final OrientationAwareRecyclerView walletCardViews;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.wallet_card_views, 1);
    }
    
    public WalletCardListBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 2: the root plus the one id.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 2, WalletCardListBinding.sIncludes, WalletCardListBinding.sViewsWithIds);
        // Slot 0 is the root, so the layout's top element must be a FrameLayout or this cast
        // fails.
        this.rootLayout = (FrameLayout)bindings[0];
        // Clears the root's layout tag; setRootTag below stores this binding on the root.
        this.rootLayout.setTag(null);
        this.walletCardViews = (OrientationAwareRecyclerView)bindings[1];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the only bit used here, because nothing is observed.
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
            final long mDirtyFlags = this.mDirtyFlags;
            // Snapshot and clear under the lock, so a later invalidateAll marks the binding dirty
            // again.
            this.mDirtyFlags = 0L;
        }
    }
}
