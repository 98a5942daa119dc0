/*
 * Binds the drawer layout root, a navigation view, and nests the drawer content binding built from
 * its include, forming a three-level chain down to the user item binding. Only the bind methods
 * create it, after they check the root's layout tag. Invalidation, pending-work checks and the
 * lifecycle owner each pass down the chain.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.navigation.ZallerexDrawerNavigationView;

public class DrawerLayoutBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = new IncludedLayouts(2);
    /**
     * Null because no view is looked up by resource id; both slots come from tags and the include
     * table.
     */
    private static final SparseIntArray sparseIds = null;
    public final DrawerContentBinding drawerContentBinding;
    public final ZallerexDrawerNavigationView navigationView;
    private long dirtyFlags = -1L;

    static {
        // drawer_content is included inside the root view at slot 0 and gets slot 1.
        includes.setIncludes(0, new String[]{"drawer_content"}, new int[]{1}, new int[]{R.layout.drawer_content});
    }

    public DrawerLayoutBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 1);
        Object[] bindings = mapBindings(bindingComponent, view, 2, includes, sparseIds);
        this.drawerContentBinding = (DrawerContentBinding) bindings[1];
        setContainedBinding(this.drawerContentBinding);
        this.navigationView = (ZallerexDrawerNavigationView) bindings[0];
        // Clears the layout tag that bind checked, so a second direct bind call on the same view
        // fails that check and throws.
        this.navigationView.setTag(null);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Uses the app-wide default binding component.
     */
    public static DrawerLayoutBinding bind(View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    public static DrawerLayoutBinding bind(View view, DataBindingComponent bindingComponent) {
        // A view inflated from any other layout carries a different tag and is rejected, with its
        // tag included in the exception message.
        if ("layout/drawer_layout_0".equals(view.getTag())) {
            return new DrawerLayoutBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    /**
     * Bit 1 is set only for field id 0, a whole-binding change in the drawer content.
     */
    private boolean onChangeDrawerContentBinding(DrawerContentBinding drawerContentBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.drawerContentBinding);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.drawerContentBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full rebind; the child's invalidateAll in turn invalidates its own
            // included user item.
            this.dirtyFlags = 2;
        }
        this.drawerContentBinding.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeDrawerContentBinding((DrawerContentBinding) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.drawerContentBinding.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
