/*
 * Binds the parking info card. It holds an outer root layout, a card layout at slot 1 that
 * contains the included prize info layout at slot 2, and ten views looked up by id: address,
 * labels, a discount text, a reserve text and a beep animation frame. The included prize binding
 * is the single observed field. Its changes set bit 1, bit 2 means a full rebind, and
 * invalidation, pending-work checks and the lifecycle owner pass through to it.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout;
import com.zallerex.mobikeapp.R;

public class ParkingInfoBinding extends ViewDataBinding {
    /**
     * Thirteen slots; the include table entry for slot 1 is the only one filled.
     */
    private static final IncludedLayouts includes = new IncludedLayouts(13);
    private static final SparseIntArray sparseIds;
    public final BaseTextView address;
    public final SimpleHeightPercentageLayout addressParent;
    public final LinearLayout basicInfo;
    public final LottieAnimationView beepAnim;
    public final FrameLayout beepFrame;
    public final ImageView beepIcon;
    public final SimpleHeightPercentageLayout cardLayout;
    /**
     * Filled from the view with id tv_discount at slot 7.
     */
    public final TextView discountText;
    public final BaseTextView label;
    public final TreasureConditionItemBinding prizeInfo;
    public final BaseTextView reserve;
    public final BaseLinearLayout rootLayout;
    public final BaseTextView title;
    private long dirtyFlags = -1L;

    static {
        // The include sits inside cardLayout at slot 1 and is given slot 2.
        includes.setIncludes(1, new String[]{"home_prize_info"}, new int[]{2}, new int[]{R.layout.home_prize_info});
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.address_parent, 3);
        sparseIds.put(R.id.address, 4);
        sparseIds.put(R.id.basic_info, 5);
        sparseIds.put(R.id.label, 6);
        sparseIds.put(R.id.tv_discount, 7);
        sparseIds.put(R.id.title, 8);
        sparseIds.put(R.id.reserve, 9);
        sparseIds.put(R.id.beep_frame, 10);
        sparseIds.put(R.id.beep_anim, 11);
        sparseIds.put(R.id.beep_icon, 12);
    }

    public ParkingInfoBinding(DataBindingComponent bindingComponent, View view) {
        // One observed local field, the prize info include.
        super(bindingComponent, view, 1);
        Object[] bindings = mapBindings(bindingComponent, view, 13, includes, sparseIds);
        this.address = (BaseTextView) bindings[4];
        this.addressParent = (SimpleHeightPercentageLayout) bindings[3];
        this.basicInfo = (LinearLayout) bindings[5];
        this.beepAnim = (LottieAnimationView) bindings[11];
        this.beepFrame = (FrameLayout) bindings[10];
        this.beepIcon = (ImageView) bindings[12];
        this.cardLayout = (SimpleHeightPercentageLayout) bindings[1];
        // cardLayout carries a binding tag because it holds the include; that tag is cleared after
        // mapping, like the root's.
        this.cardLayout.setTag(null);
        this.label = (BaseTextView) bindings[6];
        this.prizeInfo = (TreasureConditionItemBinding) bindings[2];
        setContainedBinding(this.prizeInfo);
        this.reserve = (BaseTextView) bindings[9];
        this.rootLayout = (BaseLinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.title = (BaseTextView) bindings[8];
        this.discountText = (TextView) bindings[7];
        setRootTag(view);
        // Must follow the prizeInfo assignment, because it calls prizeInfo.invalidateAll.
        invalidateAll();
    }

    /**
     * Only field id 0 sets bit 1; other ids return false and request nothing.
     */
    private boolean onChangePrizeInfo(TreasureConditionItemBinding treasureConditionItemBinding, int fieldId) {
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
        // The child's pending work runs here; this binding has no expressions of its own.
        executeBindingsOn(this.prizeInfo);
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.prizeInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 replaces any pending bit 1, and then the include is invalidated too.
            this.dirtyFlags = 2;
        }
        this.prizeInfo.invalidateAll();
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangePrizeInfo((TreasureConditionItemBinding) object, fieldId);
            default:
                return false;
        }
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.prizeInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
