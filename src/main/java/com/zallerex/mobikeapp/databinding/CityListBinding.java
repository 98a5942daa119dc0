/*
 * Wraps a city-list layout made of a linear root, an included toolbar and a RecyclerView, and has
 * no variables or expressions of its own. The constructor resolves every view into a three-slot
 * array and then marks itself dirty. After that, each rebind pass has only the toolbar to refresh.
 * Invalidation, pending checks and the lifecycle owner are all passed on to that toolbar binding.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class CityListBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // There are three slots in all: 0 is the root layout, 1 is the included toolbar and 2 is
        // the RecyclerView. This count must equal the one passed to mapBindings, or the cast
        // indexes below stop lining up.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(3);
        // The toolbar is included directly inside slot 0, and its binding takes slot 1.
        sIncludes.setIncludes(0,
                new String[]{"toolbar"},
                new int[]{1},
                new int[]{com.zallerex.mobikeapp.R.layout.toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        // Only the RecyclerView is found by resource id; the root and the include come from the
        // include table.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.city_list_recycler, 2);
    }
    // views
    @NonNull
    public final android.support.v7.widget.RecyclerView cityList;

    public CityListBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.cityList = (android.support.v7.widget.RecyclerView) bindings[2];
        this.toolbar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[1];
        // Registering the toolbar as a contained binding makes it rebind as part of this binding's
        // own passes.
        setContainedBinding(this.toolbar);
        this.rootLayout = (android.widget.LinearLayout) bindings[0];
        // Clears the tag left on the root view from the layout once mapBindings has used it.
        this.rootLayout.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0x1 is the only flag and stands for a full invalidation. Setting it also
                // replaces the all-ones starting value of the field.
                dirtyFlags = 0x1L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables are declared, so nothing is stored and every id is reported as set.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        toolbar.setLifecycleOwner(lifecycleOwner);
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
            this.dirtyFlags = 0;
        }
        // The flags are only snapshotted and cleared because no view of this layout depends on
        // them; the toolbar's pending bindings still run in this pass.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
    @NonNull
    private final android.widget.LinearLayout rootLayout;
    /**
     * This field is private, so the toolbar is reached only through the forwarding done by
     * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings.
     */
    @NonNull
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding toolbar;
}
