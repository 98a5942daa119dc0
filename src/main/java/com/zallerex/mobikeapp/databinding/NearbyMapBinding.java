/*
 * Holds direct references to the views of a map overlay layout: a control layer, an empty-state
 * group with icon and text, a pin loading view and a debug viewport view. It has no variables,
 * expressions or included bindings. The dirty flag exists only to complete the rebind cycle:
 * invalidateAll sets it, hasPendingBindings reports it, and executeBindings clears it without
 * writing to any view.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class NearbyMapBinding extends ViewDataBinding {

    /**
     * With no include table, every non-root view comes from the id table below.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;

    /**
     * Six id entries fill slots 1 to 6 and slot 0 is the root frame, making seven slots, which
     * matches the count given to mapBindings.
     */
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.map_control_layer, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.no_nearby, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.iv_no_nearby, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_no_nearby, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.pin_loading, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.debug_viewport_top, 6);
    }
    // views
    @NonNull
    public final android.view.View debugViewport;
    @NonNull
    public final android.widget.ImageView noNearbyIcon;
    @NonNull
    public final android.widget.FrameLayout mapControlLayer;
    @NonNull
    public final android.widget.FrameLayout rootLayout;

    public NearbyMapBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 0 reserves no observable field slots, which is why onFieldChange always returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.debugViewport = (android.view.View) bindings[6];
        this.noNearbyIcon = (android.widget.ImageView) bindings[3];
        this.mapControlLayer = (android.widget.FrameLayout) bindings[1];
        this.rootLayout = (android.widget.FrameLayout) bindings[0];
        // Only the root's layout tag is cleared; the views found by id are left as they are.
        this.rootLayout.setTag(null);
        this.noNearby = (com.zallerex.infrastructure.basic.BaseLinearLayout) bindings[2];
        this.pinLoading = (com.zallerex.infrastructure.animation.PinLoadingParent) bindings[5];
        this.noNearbyText = (android.widget.TextView) bindings[4];
        setRootTag(root);
        // This runs after every field is assigned so the first scheduled pass sees a complete
        // binding.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // With no included binding, invalidation and pending checks involve only this one
                // flag.
                dirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables are declared, so nothing is stored and true is reported for every id.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            // Clearing the flags is the whole pass, since no view here depends on bound data.
            this.dirtyFlags = 0;
        }
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    @NonNull
    public final com.zallerex.infrastructure.basic.BaseLinearLayout noNearby;
    @NonNull
    public final com.zallerex.infrastructure.animation.PinLoadingParent pinLoading;
    @NonNull
    public final android.widget.TextView noNearbyText;
}
