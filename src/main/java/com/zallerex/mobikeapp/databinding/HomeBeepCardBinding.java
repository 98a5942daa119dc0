/*
 * Exposes the views of a home card layout that embeds an included prize-info layout. Lifecycle,
 * invalidation and rebinding are forwarded to that included binding. The static tables give
 * fifteen slots: the root in 0, the include host in 1, the included binding in 2, and twelve
 * id-mapped views in 3 to 14. The included binding is the only observed local field. Its changes
 * set bit 0x1, while invalidateAll sets 0x2 and also invalidates the child. executeBindings clears
 * the flags and runs the child's pending bindings; this card sets no data on its own views.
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

import com.airbnb.lottie.LottieAnimationView;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.infrastructure.basic.SimpleHeightPercentageLayout;
import com.zallerex.mobikeapp.R;

public class HomeBeepCardBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        // The count 15 matches the slots passed to mapBindings. The setIncludes call says the view
        // in slot 1 hosts the home_prize_info layout, whose binding goes into slot 2.
        sIncludes = new ViewDataBinding.IncludedLayouts(15);
        sIncludes.setIncludes(1, new String[]{"home_prize_info"}, new int[]{2}, new int[]{R.layout.home_prize_info});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.address_parent, 3);
        sViewsWithIds.put(R.id.address, 4);
        sViewsWithIds.put(R.id.basic_info, 5);
        sViewsWithIds.put(R.id.title, 6);
        sViewsWithIds.put(R.id.badge, 7);
        sViewsWithIds.put(R.id.button_top_right, 8);
        sViewsWithIds.put(R.id.label, 9);
        sViewsWithIds.put(R.id.beep_frame, 10);
        sViewsWithIds.put(R.id.beep_anim, 11);
        sViewsWithIds.put(R.id.beep_icon, 12);
        sViewsWithIds.put(R.id.reserve, 13);
        sViewsWithIds.put(R.id.iv_yellow, 14);
    }

    public final BaseTextView address;
    public final SimpleHeightPercentageLayout addressParent;
    public final BaseTextView badge;
    public final LinearLayout basicInfo;
    public final LottieAnimationView beepAnim;
    public final FrameLayout beepFrame;
    public final ImageView beepIcon;
    public final BaseTextView buttonTopRight;
    /**
     * The slot 2 object from the home_prize_info include is cast to TreasureConditionItemBinding
     * and kept under this name.
     */
    public final TreasureConditionItemBinding homePrizeInfo;
    public final BaseTextView label;
    public final BaseTextView reserve;
    public final BaseImageView ivYellow;
    /**
     * Parent view of the include; slot 1 has no id entry, so code reaches it through this field.
     */
    public final SimpleHeightPercentageLayout mboundView1;
    private long mDirtyFlags = -1;
    public final BaseLinearLayout root;
    public final BaseTextView title;

    public HomeBeepCardBinding(DataBindingComponent bindingComponent, View root) {
        // One observed local field: the included binding, handled as local field id 0 in
        // onFieldChange.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.address = (BaseTextView) bindings[4];
        this.addressParent = (SimpleHeightPercentageLayout) bindings[3];
        this.badge = (BaseTextView) bindings[7];
        this.basicInfo = (LinearLayout) bindings[5];
        this.beepAnim = (LottieAnimationView) bindings[11];
        this.beepFrame = (FrameLayout) bindings[10];
        this.beepIcon = (ImageView) bindings[12];
        this.buttonTopRight = (BaseTextView) bindings[8];
        this.mboundView1 = (SimpleHeightPercentageLayout) bindings[1];
        this.mboundView1.setTag(null);
        this.ivYellow = (BaseImageView) bindings[14];
        this.label = (BaseTextView) bindings[9];
        this.homePrizeInfo = (TreasureConditionItemBinding) bindings[2];
        // Links the included binding to this one as its container.
        setContainedBinding(this.homePrizeInfo);
        this.reserve = (BaseTextView) bindings[13];
        this.root = (BaseLinearLayout) bindings[0];
        this.root.setTag(null);
        this.title = (BaseTextView) bindings[6];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-refresh bit and 0x1 is kept for child changes, so right after
            // construction the flags are exactly 0x2.
            mDirtyFlags = 0x2L;
        }
        // The child is invalidated as well, so one full refresh of the card also refreshes the
        // prize-info views.
        homePrizeInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        // A dirty child alone is enough to report pending work, even when this card's own flags
        // are zero.
        if (homePrizeInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The same owner is passed down so the included layout observes LiveData under the same
        // lifecycle as the card.
        homePrizeInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                // Only local field 0 exists, matching the count given to the constructor; any
                // other id falls through to false.
                return onChangeHomePrizeInfo((TreasureConditionItemBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeHomePrizeInfo(TreasureConditionItemBinding HomePrizeInfo, int fieldId) {
        switch (fieldId) {
            // Only fieldId 0 sets bit 0x1 and returns true; any other field id returns false and
            // leaves the card's flags as they are.
            case 0:
                synchronized (this) {
                    mDirtyFlags |= 0x1L;
                }
                return true;
            default:
                return false;
        }
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Runs after the flags are cleared, so the child's pending bindings execute within this
        // card's pass.
        executeBindingsOn(homePrizeInfo);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }
}
