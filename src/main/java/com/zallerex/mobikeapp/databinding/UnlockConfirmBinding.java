/*
 * Binds the unlock confirmation layout. It has two nested bindings, a toolbar include and a map
 * layer include, plus a map frame, a map image, an overlay, and a card with an image, title,
 * content and two buttons. The static block registers the includes: the toolbar under the root,
 * and the map layer under slot 1. The constructor hands both child bindings to
 * setContainedBinding. Dirty state uses bit 0x2 for a full invalidate and 0x1 for a change
 * reported by the map layer. invalidateAll, hasPendingBindings, setLifecycleOwner and
 * executeBindings each reach both children, toolbar first.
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

import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.pay.databinding.ToolbarBinding;

public class UnlockConfirmBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final FrameLayout frameLayout;
    public final BaseImageView imageView;
    public final NearbyMapBinding bikeCommonMapLayout;
    /**
     * Pending-work bits under synchronized(this): 0x2 for invalidateAll, 0x1 for a map layer
     * change.
     */
    private long mDirtyFlags;
    private final FrameLayout cardLayout;
    public final BaseTextView leftButton;
    public final BaseTextView rightButton;
    public final ImageView cardImage;
    public final LinearLayout unlockConfirmLayout;
    public final TextView contentText;
    public final TextView titleText;
    private final ToolbarBinding toolbarBinding;
    private final LinearLayout rootLayout;
    public final View overlayView;
    
    static {
        (sIncludes = new ViewDataBinding.IncludedLayouts(13)).setIncludes(0, new String[] { "toolbar" }, new int[] { 2 }, new int[] { R.layout.toolbar });
        // Include index 1 means the map layer sits inside the view at slot 1, the card
        // FrameLayout, and fills slot 3; the toolbar include above sits under the root and fills
        // slot 2.
        UnlockConfirmBinding.sIncludes.setIncludes(1, new String[] { "bike_common_map_layer" }, new int[] { 3 }, new int[] { R.layout.bike_common_map_layer });
        (sViewsWithIds = new SparseIntArray()).put(R.id.map_layout, 4);
        // Ids start at slot 4, after the root, the card frame and the two includes.
        UnlockConfirmBinding.sViewsWithIds.put(R.id.map_image, 5);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.overlay_view, 6);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_ll_unlock_confirm, 7);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_iv_card, 8);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_tv_title, 9);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_tv_content, 10);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_btn_left, 11);
        UnlockConfirmBinding.sViewsWithIds.put(R.id.zallerex_btn_right, 12);
    }
    
    public UnlockConfirmBinding(final DataBindingComponent bindingComponent, final View view) {
        // One local observable field, id 0, which onFieldChange routes to the map layer binding.
        super(bindingComponent, view, 1);
        this.mDirtyFlags = -1L;
        // Length 13: slots 0 and 1 are tagged layout views, 2 and 3 are the includes, and 4 to 12
        // are the ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 13, UnlockConfirmBinding.sIncludes, UnlockConfirmBinding.sViewsWithIds);
        this.imageView = (BaseImageView)bindings[5];
        this.frameLayout = (FrameLayout)bindings[4];
        // The cast relies on the include in slot 3 producing a NearbyMapBinding; registering it
        // lets this binding drive it.
        this.setContainedBinding(this.bikeCommonMapLayout = (NearbyMapBinding)bindings[3]);
        this.overlayView = (View)bindings[6];
        // The toolbar include from slot 2 is registered the same way but kept private.
        this.setContainedBinding(this.toolbarBinding = (ToolbarBinding)bindings[2]);
        this.rootLayout = (LinearLayout)bindings[0];
        this.rootLayout.setTag(null);
        // Slot 1 is not in the id table; it is found through its layout tag, which is cleared next
        // just like the root's.
        this.cardLayout = (FrameLayout)bindings[1];
        this.cardLayout.setTag(null);
        this.leftButton = (BaseTextView)bindings[11];
        this.rightButton = (BaseTextView)bindings[12];
        this.cardImage = (ImageView)bindings[8];
        this.unlockConfirmLayout = (LinearLayout)bindings[7];
        this.contentText = (TextView)bindings[10];
        this.titleText = (TextView)bindings[9];
        this.setRootTag(view);
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 0x2 is the full-invalidate bit, and 0x1 is left for map layer changes.
            this.mDirtyFlags = 2L;
        }
        // Both children are invalidated before requestRebind, so one pass covers all three
        // bindings.
        this.toolbarBinding.invalidateAll();
        this.bikeCommonMapLayout.invalidateAll();
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // The lock is released before the children are queried, so this binding's lock is
            // never held while a child takes its own.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
        }
        // Still pending if either child has work, even when this binding's own flags are clear.
        if (this.toolbarBinding.hasPendingBindings()) {
            return true;
        }
        if (this.bikeCommonMapLayout.hasPendingBindings()) {
            return true;
        }
        return false;
    }
    
    @Override
    public void setLifecycleOwner(final LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Forwarded to both includes so they observe the same lifecycle as this binding.
        this.toolbarBinding.setLifecycleOwner(lifecycleOwner);
        this.bikeCommonMapLayout.setLifecycleOwner(lifecycleOwner);
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        // Only localFieldId 0 is handled; the toolbar binding has no case here, so any other id
        // returns false.
        switch (localFieldId) {
            default: {
                return false;
            }
            case 0: {
                return this.onChangeBikeCommonMapLayout((NearbyMapBinding)object, fieldId);
            }
        }
    }
    
    private boolean onChangeBikeCommonMapLayout(final NearbyMapBinding nearbyMapBinding, final int fieldId) {
        switch (fieldId) {
            default: {
                return false;
            }
            // Field id 0 from the map layer sets bit 0x1 and returns true, which makes the base
            // class schedule a rebind; other field ids are ignored.
            case 0: {
                synchronized (this) {
                    this.mDirtyFlags |= 0x1L;
                    return true;
                }
            }
        }
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Snapshot and clear under the lock, so a map layer change arriving afterwards sets
            // 0x1 again.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
        // Children run in the same order as in invalidateAll: toolbar first, then the map layer.
        this.executeBindingsOn(this.toolbarBinding);
        this.executeBindingsOn(this.bikeCommonMapLayout);
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
}
