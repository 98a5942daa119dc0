/*
 * Binds the riding panel's view hierarchy. The constructor maps the inflated tree once into 24
 * slots, casts each slot into a typed field, and wraps three included section layouts as child
 * bindings. Dirty state lives in mDirtyFlags, which invalidateAll, the onChange handlers and
 * executeBindings read or write under the object's own lock. The binding declares no variables, so
 * executeBindings only forwards to the three child bindings; invalidation, pending checks and the
 * lifecycle owner are also passed down to them.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.home.UnlockingProgressView;

public class HomeRidingBinding extends ViewDataBinding {

    /**
     * Slot 2 (llEbikeBody) hosts three includes of home_riding_layout_section, which mapBindings
     * places into slots 3, 4 and 5. The size 24 must match the slot count passed to mapBindings.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = new ViewDataBinding.IncludedLayouts(24);
        sIncludes.setIncludes(2,
                new String[]{"home_riding_layout_section", "home_riding_layout_section",
                        "home_riding_layout_section"},
                new int[]{3, 4, 5},
                new int[]{R.layout.home_riding_layout_section,
                        R.layout.home_riding_layout_section, R.layout.home_riding_layout_section});
        // Views that have an id but no binding expression are found through this id-to-slot map,
        // which fills slots 6 to 23.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_expand, 6);
        sViewsWithIds.put(R.id.status_bar, 7);
        sViewsWithIds.put(R.id.status, 8);
        sViewsWithIds.put(R.id.ll_ebike_bike_no, 9);
        sViewsWithIds.put(R.id.ebike_bike_no, 10);
        sViewsWithIds.put(R.id.tv_discount_expand, 11);
        sViewsWithIds.put(R.id.unlocking_tip, 12);
        sViewsWithIds.put(R.id.ebike_use_standard, 13);
        sViewsWithIds.put(R.id.progress, 14);
        sViewsWithIds.put(R.id.layout_buttons, 15);
        sViewsWithIds.put(R.id.needs_help, 16);
        sViewsWithIds.put(R.id.layout_fault_bike, 17);
        sViewsWithIds.put(R.id.ll_collapsed, 18);
        sViewsWithIds.put(R.id.tv_ebike_duration, 19);
        sViewsWithIds.put(R.id.tv_ebike_can_run, 20);
        sViewsWithIds.put(R.id.iv_battery_remain, 21);
        sViewsWithIds.put(R.id.tv_discount_collapsed, 22);
        sViewsWithIds.put(R.id.view_collapsed, 23);
    }

    // views
    public final RidingSectionBinding layoutSection1;
    public final RidingSectionBinding layoutSection2;
    public final TextView ebikeBikeNo;
    public final TextView ebikeUseStandard;
    public final ImageView ivBatteryRemain;
    public final LinearLayout layoutButtons;
    public final FrameLayout layoutFaultBike;
    public final LinearLayout llCollapsed;
    public final LinearLayout llEbikeBikeNo;
    public final BaseLinearLayout llExpand;
    private final BaseFrameLayout rootFrame;
    private final LinearLayout llEbikeBody;
    public final FrameLayout needsHelp;
    public final RidingSectionBinding layoutSection3;
    public final UnlockingProgressView progress;
    public final SimpleHeightPercentageLayout heightPercentLayout;
    public final BaseTextView status;
    public final FrameLayout statusBar;
    public final TextView tvDiscountCollapsed;
    public final TextView tvDiscountExpand;
    public final TextView tvEbikeCanRun;
    public final TextView tvEbikeDuration;
    public final TextView unlockingTip;
    public final View viewCollapsed;

    /**
     * Starting at -1 sets every bit, so the binding counts as pending until the constructor's
     * invalidateAll replaces the value. The bits are 0x1, 0x2 and 0x4 for sections 1 to 3, and 0x8
     * for a full refresh.
     */
    private long mDirtyFlags = -1L;

    public HomeRidingBinding(DataBindingComponent bindingComponent, View root) {
        // The 3 is the number of observed local fields, matching localFieldId 0 to 2 in
        // onFieldChange.
        super(bindingComponent, root, 3);
        final Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        // layoutSection1 takes slot 5, the last include listed for slot 2, so the field numbers
        // run opposite to the include order. setContainedBinding registers each section as a child
        // of this binding.
        this.layoutSection1 = (RidingSectionBinding) bindings[5];
        setContainedBinding(this.layoutSection1);
        this.layoutSection2 = (RidingSectionBinding) bindings[4];
        setContainedBinding(this.layoutSection2);
        this.ebikeBikeNo = (TextView) bindings[10];
        this.ebikeUseStandard = (TextView) bindings[13];
        this.ivBatteryRemain = (ImageView) bindings[21];
        this.layoutButtons = (LinearLayout) bindings[15];
        this.layoutFaultBike = (FrameLayout) bindings[17];
        this.llCollapsed = (LinearLayout) bindings[18];
        this.llEbikeBikeNo = (LinearLayout) bindings[9];
        this.llExpand = (BaseLinearLayout) bindings[6];
        // The three views whose layout tags were used for slot lookup have those tags cleared, so
        // their tag is free for other use.
        this.rootFrame = (BaseFrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.llEbikeBody = (LinearLayout) bindings[2];
        this.llEbikeBody.setTag(null);
        this.needsHelp = (FrameLayout) bindings[16];
        this.layoutSection3 = (RidingSectionBinding) bindings[3];
        setContainedBinding(this.layoutSection3);
        this.progress = (UnlockingProgressView) bindings[14];
        this.heightPercentLayout = (SimpleHeightPercentageLayout) bindings[1];
        this.heightPercentLayout.setTag(null);
        this.status = (BaseTextView) bindings[8];
        this.statusBar = (FrameLayout) bindings[7];
        this.tvDiscountCollapsed = (TextView) bindings[22];
        this.tvDiscountExpand = (TextView) bindings[11];
        this.tvEbikeCanRun = (TextView) bindings[20];
        this.tvEbikeDuration = (TextView) bindings[19];
        this.unlockingTip = (TextView) bindings[12];
        this.viewCollapsed = (View) bindings[23];
        // setRootTag stores this binding on the root view so it can be found again from that view.
        setRootTag(root);
        // This must come after every field is assigned, because invalidateAll dereferences the
        // three section fields.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assignment, not OR, so any per-section bits are replaced by the single full-refresh
            // bit. The children are invalidated separately just below.
            mDirtyFlags = 0x8L;
        }
        this.layoutSection3.invalidateAll();
        this.layoutSection2.invalidateAll();
        this.layoutSection1.invalidateAll();
        // requestRebind schedules executeBindings for later instead of running it here.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Own flags are checked first, then each child in turn. Any pending work in any of
            // them makes the whole binding pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (layoutSection3.hasPendingBindings()) {
            return true;
        }
        if (layoutSection2.hasPendingBindings()) {
            return true;
        }
        if (layoutSection1.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        layoutSection3.setLifecycleOwner(lifecycleOwner);
        layoutSection2.setLifecycleOwner(lifecycleOwner);
        layoutSection1.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Ids 0, 1 and 2 select sections 1, 2 and 3; any other id returns false and marks nothing
        // dirty.
        switch (localFieldId) {
            case 0:
                return onChangeLayoutSection1((RidingSectionBinding) object, fieldId);
            case 1:
                return onChangeLayoutSection2((RidingSectionBinding) object, fieldId);
            case 2:
                return onChangeLayoutSection3((RidingSectionBinding) object, fieldId);
        }
        return false;
    }

    // field id 0 reports a change of the whole included binding
    private boolean onChangeLayoutSection1(RidingSectionBinding LayoutSection1, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Returning true after setting bit 0x1 reports that the change needs a rebind.
            mDirtyFlags |= 0x1L;
        }
        return true;
    }

    private boolean onChangeLayoutSection2(RidingSectionBinding LayoutSection2, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Same rule as section 1, using bit 0x2.
            mDirtyFlags |= 0x2L;
        }
        return true;
    }

    private boolean onChangeLayoutSection3(RidingSectionBinding LayoutSection3, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Same rule as section 1, using bit 0x4.
            mDirtyFlags |= 0x4L;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The flags are copied and zeroed in one locked step, so a change arriving while
            // bindings run sets fresh bits instead of being erased.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }

        // Each child runs its own pending bindings, in the order section 3, 2, 1.
        executeBindingsOn(layoutSection3);
        executeBindingsOn(layoutSection2);
        executeBindingsOn(layoutSection1);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // The binding holds no variables, so nothing is stored and every id is reported as
        // accepted.
        return true;
    }
}
