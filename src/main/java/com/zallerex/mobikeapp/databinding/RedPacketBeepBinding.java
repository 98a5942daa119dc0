/*
 * Binds a red-packet prize view. The root BaseLinearLayout includes home_red_packet_prize_info,
 * held as a BikeNotFoundButtonsBinding, alongside a Lottie animation, an icon and two labels. The
 * included binding is registered as contained, so this binding forwards invalidation, pending-work
 * checks, the lifecycle owner and execution to it. Its dirty flags use two bits: 1 for a change
 * reported by the included binding and 2 for invalidateAll.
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
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class RedPacketBeepBinding extends ViewDataBinding {
    /**
     * Declares one include inside slot 0, whose binding goes into slot 1.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    private static final SparseIntArray viewIdMap;
    public final LottieAnimationView animation;
    public final LinearLayout basicInfo;
    public final FrameLayout beepFrame;
    public final ImageView beepIcon;
    public final BikeNotFoundButtonsBinding bottomInfo;
    /**
     * Starts at -1, so every bit is set until the constructor's invalidateAll sets it to 2.
     */
    private long mDirtyFlags = -1;
    public final BaseLinearLayout zallerexPrize;
    public final BaseTextView packetLabel;
    public final BaseTextView packetTitle;

    static {
        includedLayouts = new ViewDataBinding.IncludedLayouts(8);
        // For example, the root in slot 0 includes home_red_packet_prize_info. mapBindings places
        // that layout's binding in slot 1, and the constructor casts the slot to bottomInfo.
        includedLayouts.setIncludes(0, new String[]{"home_red_packet_prize_info"}, new int[]{1}, new int[]{R.layout.home_red_packet_prize_info});
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        // The id slots start at 2, because slot 1 is reserved for the included binding.
        sparseIntArray.put(R.id.basic_info, 2);
        viewIdMap.put(R.id.label, 3);
        viewIdMap.put(R.id.title, 4);
        viewIdMap.put(R.id.beep_frame, 5);
        viewIdMap.put(R.id.beep_anim, 6);
        viewIdMap.put(R.id.beep_icon, 7);
    }

    public RedPacketBeepBinding(DataBindingComponent bindingComponent, View view) {
        // 1 is the number of local field ids: only id 0, which onFieldChange accepts for
        // bottomInfo.
        super(bindingComponent, view, 1);
        // The array has eight slots: the root, the included binding, and six views by id.
        Object[] bindings = mapBindings(bindingComponent, view, 8, includedLayouts, viewIdMap);
        this.animation = (LottieAnimationView) bindings[6];
        this.basicInfo = (LinearLayout) bindings[2];
        this.beepFrame = (FrameLayout) bindings[5];
        this.beepIcon = (ImageView) bindings[7];
        this.bottomInfo = (BikeNotFoundButtonsBinding) bindings[1];
        // Links bottomInfo to this binding, so its rebind requests go through this one.
        setContainedBinding(this.bottomInfo);
        this.zallerexPrize = (BaseLinearLayout) bindings[0];
        // Clears the root's tag after mapBindings has used it for slot 0.
        this.zallerexPrize.setTag(null);
        this.packetLabel = (BaseTextView) bindings[3];
        this.packetTitle = (BaseTextView) bindings[4];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 2 marks a full invalidation, kept apart from bit 1, which marks a bottomInfo
            // change.
            this.mDirtyFlags = 2;
        }
        // The child is invalidated too, so it has pending work when executeBindingsOn reaches it.
        this.bottomInfo.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Checked after this binding's own flags and outside the lock; the child uses its own
        // lock.
        if (this.bottomInfo.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the owner to the included binding, so both follow the same lifecycle.
        this.bottomInfo.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Only local field id 0 is used here. Any other id returns false.
        if (localFieldId != 0) {
            return false;
        }
        return onBottomInfoChanged((BikeNotFoundButtonsBinding) object, fieldId);
    }

    private boolean onBottomInfoChanged(BikeNotFoundButtonsBinding bikeNotFoundButtonsBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // For example, flags of 0 become 1 after a whole-object change in bottomInfo. After
            // invalidateAll they are 2, whatever they were before.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Runs bottomInfo's pending bindings after this binding's own flags are cleared.
        executeBindingsOn(this.bottomInfo);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
