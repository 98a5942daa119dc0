/*
 * Holds references to the four views of a row layout: a root linear layout, a parking icon, a
 * description text and a right arrow. It has no includes, variables or observed fields. The dirty
 * flags only record whether the rebind scheduled by invalidateAll has run.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class EbikeDescriptionBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    /**
     * Slot 0 is the root, found by its binding tag; slots 1 to 3 are looked up by resource id.
     */
    private static final SparseIntArray sparseIds = new SparseIntArray();
    public final ImageView commonRightArrow;
    public final BaseTextView ebikeDescription;
    public final ImageView ivParking;
    public final BaseLinearLayout rootLayout;
    private long dirtyFlags = -1L;

    static {
        sparseIds.put(R.id.iv_parking, 1);
        sparseIds.put(R.id.ebike_description, 2);
        sparseIds.put(R.id.common_rightArrow, 3);
    }

    public EbikeDescriptionBinding(DataBindingComponent bindingComponent, View view) {
        // Declares zero observed local fields, which is why onFieldChange below has nothing to
        // dispatch.
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 4, includes, sparseIds);
        this.commonRightArrow = (ImageView) bindings[3];
        this.ebikeDescription = (BaseTextView) bindings[2];
        this.rootLayout = (BaseLinearLayout) bindings[0];
        // Clears the binding tag read during mapping.
        this.rootLayout.setTag(null);
        this.ivParking = (ImageView) bindings[1];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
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
    public void invalidateAll() {
        synchronized (this) {
            // A single bit 1 stands for a full rebind; with no expressions, executeBindings only
            // clears it.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
