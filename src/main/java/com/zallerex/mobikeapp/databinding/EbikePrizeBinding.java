/*
 * Holds references to the views of an e-bike prize card (icon, title, nearest label, description
 * and navigation image) and to an included prize-info layout typed as EbikeDescriptionBinding. It
 * declares no variables, so a rebind does nothing but forward to that included binding. One
 * observed field slot is reserved. A change reported on it with field id 0 sets bit 0x1, while
 * invalidateAll sets bit 0x2. Either bit keeps hasPendingBindings true until executeBindings
 * clears both.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class EbikePrizeBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // There are eight slots: 0 is the outer container, 1 the percentage-height layout, 2 the
        // included prize-info binding, and 3 to 7 the views listed by id below.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(8);
        // The include sits inside slot 1, not the root, so the prize-info binding is mapped as a
        // child of the percentage-height layout.
        sIncludes.setIncludes(1,
                new String[]{"ebike_prize_info"},
                new int[]{2},
                new int[]{com.zallerex.mobikeapp.R.layout.ebike_prize_info});
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.common_icon, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.title, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.nearest_label, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.description, 6);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.navi, 7);
    }
    // views
    @NonNull
    public final android.widget.ImageView commonIcon;
    @NonNull
    public final android.widget.TextView description;
    @NonNull
    public final android.widget.ImageView navi;

    public EbikePrizeBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 1 reserves a single observable field slot, which onFieldChange handles as local
        // field 0.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.commonIcon = (android.widget.ImageView) bindings[3];
        this.description = (android.widget.TextView) bindings[6];
        this.navi = (android.widget.ImageView) bindings[7];
        this.prizeInfo = (com.zallerex.mobikeapp.databinding.EbikeDescriptionBinding) bindings[2];
        // Linking the prize-info binding as contained makes its rebinds run inside this binding's
        // passes.
        setContainedBinding(this.prizeInfo);
        this.rootLayout = (com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout) bindings[1];
        // Slots 0 and 1 have no id entry; their layout tags are cleared once mapBindings has
        // placed them.
        this.rootLayout.setTag(null);
        this.rootContainer = (com.zallerex.infrastructure.basic.BaseLinearLayout) bindings[0];
        this.rootContainer.setTag(null);
        this.title = (com.zallerex.infrastructure.basic.BaseTextView) bindings[4];
        this.nearestLabel = (com.zallerex.infrastructure.basic.BaseTextView) bindings[5];
        setRootTag(root);
        // This runs last so every field, including prizeInfo, is assigned before the first rebind
        // is scheduled.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 is the full-invalidation bit. The 0x1 bit is set only by
                // onChangeEbikePrizeInfo.
                dirtyFlags = 0x2L;
        }
        // Invalidating the child as well means hasPendingBindings reports work held in either
        // binding.
        prizeInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        if (prizeInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // No variables exist, so nothing is kept and true is returned for any id.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The lifecycle owner is forwarded so the included binding follows the same owner.
        prizeInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is treated as the prize-info binding. Any other slot returns
                // false, so no rebind is requested.
                return onChangeEbikePrizeInfo((com.zallerex.mobikeapp.databinding.EbikeDescriptionBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeEbikePrizeInfo(com.zallerex.mobikeapp.databinding.EbikeDescriptionBinding EbikePrizeInfo, int fieldId) {
        // Only field id 0 marks this binding dirty and returns true; other ids are ignored. For
        // example, a change with fieldId 0 on a clean binding leaves dirtyFlags at 0x1.
        switch (fieldId) {
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The snapshot is not read because no expression depends on it; only the prize-info
        // binding's pending work runs.
        executeBindingsOn(prizeInfo);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): prizeInfo
        flag 1 (0x2L): null
    flag mapping end*/
    @NonNull
    public final com.zallerex.mobikeapp.databinding.EbikeDescriptionBinding prizeInfo;
    @NonNull
    public final com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout rootLayout;
    @NonNull
    private final com.zallerex.infrastructure.basic.BaseLinearLayout rootContainer;
    @NonNull
    public final com.zallerex.infrastructure.basic.BaseTextView title;
    @NonNull
    public final com.zallerex.infrastructure.basic.BaseTextView nearestLabel;
}
