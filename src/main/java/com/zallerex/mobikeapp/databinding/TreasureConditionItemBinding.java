/*
 * Resolves the views of an item layout: a BaseLinearLayout root, a RelativeLayout, two ImageViews
 * for icons, title, description and rule text views, and a right-arrow ImageView. The static map
 * gives each id a slot in the array that mapBindings fills. The constructor casts those slots to
 * the public fields; only the slot numbers matter, not the order of assignment. Without bound
 * variables, its state is one dirty flag that invalidateAll sets, hasPendingBindings tests and
 * executeBindings clears.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class TreasureConditionItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;
    /**
     * Comes from the view with id description. Likewise, titleText comes from common_title and
     * ruleText from tv_rule, so the field names differ from the ids.
     */
    public final BaseTextView descriptionText;
    public final ImageView iconTreasureCondition;
    public final ImageView iconView;
    /**
     * Starts at -1, so the binding counts as pending until the constructor's invalidateAll sets it
     * to 1.
     */
    private long mDirtyFlags = -1;
    public final BaseLinearLayout root;
    public final ImageView rightArrow;
    public final RelativeLayout rlIcon;
    public final BaseTextView ruleText;
    public final BaseTextView titleText;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        // The slots run from 1 to 7, because slot 0 belongs to the root.
        sparseIntArray.put(R.id.rl_icon, 1);
        viewIdMap.put(R.id.icon, 2);
        viewIdMap.put(R.id.icon_treasure_condition, 3);
        viewIdMap.put(R.id.common_title, 4);
        viewIdMap.put(R.id.description, 5);
        viewIdMap.put(R.id.tv_rule, 6);
        viewIdMap.put(R.id.rightArrow, 7);
    }

    public TreasureConditionItemBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has eight slots: the root at 0 and the seven mapped ids at 1 to 7. Every
        // mapped value must stay below 8.
        Object[] bindings = mapBindings(bindingComponent, view, 8, includedLayouts, viewIdMap);
        this.titleText = (BaseTextView) bindings[4];
        this.descriptionText = (BaseTextView) bindings[5];
        this.iconView = (ImageView) bindings[2];
        this.iconTreasureCondition = (ImageView) bindings[3];
        this.root = (BaseLinearLayout) bindings[0];
        // Clears the root's tag once mapBindings has read it for slot 0.
        this.root.setTag(null);
        this.rightArrow = (ImageView) bindings[7];
        this.rlIcon = (RelativeLayout) bindings[1];
        this.ruleText = (BaseTextView) bindings[6];
        setRootTag(view);
        // Marks the binding dirty and schedules a rebind, so executeBindings runs once after
        // construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // 1 is the only bit this binding uses. Any nonzero value counts as pending.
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
        // The flag is read and cleared under the same lock that invalidateAll and
        // hasPendingBindings take.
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
