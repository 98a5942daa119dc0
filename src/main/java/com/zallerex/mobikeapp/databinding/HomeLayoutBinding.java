/*
 * Wires the home screen layout: typed views, six included bindings and two view stubs, all found
 * in one mapBindings pass. Slots 0 to 4 are tagged container views, slots 5 to 10 the six included
 * bindings, and slots 11 to 24 views found by resource id. Each included binding is an observed
 * local field with its own dirty bit. Changes, invalidation, pending-work checks and the lifecycle
 * owner fan out to those six children. The two stubs' bindings only run once the stubs have been
 * inflated.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.ReverseDrawLinearLayout;
import com.zallerex.mobikeapp.R;

public class HomeLayoutBinding extends ViewDataBinding {
    /**
     * Has 25 entries, one per slot; only the entries for slots 0 to 4 receive include lists below.
     */
    private static final IncludedLayouts includes = new IncludedLayouts(25);
    private static final SparseIntArray sparseIds;
    /**
     * Slot 1, the tagged container that holds the status bar include.
     */
    public final BaseLinearLayout statusBarParent;
    public final ImageView actionIcon;
    public final BaseFrameLayout actionFrame;
    public final LinearLayout bottomLayer;
    public final BaseImageView customerServiceButton;
    public final BaseImageView floatButton;
    public final BaseFrameLayout floatButtonFrame;
    public final UnlockButtonsBinding ebikeLockButton;
    public final HomeTabBinding ebikeTabButton;
    public final BaseImageView sideButton;
    public final MapControlLayerBinding ebikeMapLayer;
    public final View indicatorView;
    private final FrameLayout rootFrame;
    private final RelativeLayout ebikeTabButtonParent;
    private final FrameLayout unlockButtonParent;
    public final FrameLayout panelGroup;
    public final EbikePrizeBinding parkAwardLayout;
    public final FrameLayout parkAwardParent;
    /**
     * Proxy for the ViewStub at slot 12; its binding stays null until the stub is inflated.
     */
    public final ViewStubProxy riding;
    public final BaseImageView searchParking;
    public final ViewStubProxy selectionInfo;
    public final FrameLayout selectionParent;
    public final NotificationActionBinding statusBar;
    public final ReverseDrawLinearLayout topLayer;
    public final QrCodeShareBinding unlockButton;
    // One bit per included binding; 64 marks a full rebind.
    private long dirtyFlags = -1L;

    static {
        // Two layouts are included in the container at slot 4 and get slots 9 and 10 in that
        // order, so unlockButton is slot 9 and ebikeLockButton slot 10.
        includes.setIncludes(4, new String[]{"home_unlock_button", "home_ebike_lock_button"}, new int[]{9, 10},
                new int[]{R.layout.home_unlock_button, R.layout.home_ebike_lock_button});
        // Index 0 is the root frame; the map layer include becomes slot 5.
        includes.setIncludes(0, new String[]{"ebike_map_layer"}, new int[]{5}, new int[]{R.layout.ebike_map_layer});
        includes.setIncludes(2, new String[]{"bike_common_park_award_layout"}, new int[]{7},
                new int[]{R.layout.bike_common_park_award_layout});
        includes.setIncludes(3, new String[]{"ebike_tab_button"}, new int[]{8}, new int[]{R.layout.ebike_tab_button});
        includes.setIncludes(1, new String[]{"home_status_bar"}, new int[]{6}, new int[]{R.layout.home_status_bar});
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.top_layer, 11);
        sparseIds.put(R.id.riding, 12);
        sparseIds.put(R.id.panel_group, 13);
        sparseIds.put(R.id.selection_parent, 14);
        sparseIds.put(R.id.selection_info, 15);
        // Some keys are raw resource id values rather than R.id constants; each still has to match
        // an id in the inflated layout, or its slot stays null and the field cast from it is null.
        sparseIds.put(2131296369, 16);
        sparseIds.put(2131296368, 17);
        sparseIds.put(R.id.bottom_layer, 18);
        sparseIds.put(2131296772, 19);
        sparseIds.put(2131296770, 20);
        sparseIds.put(2131297372, 21);
        sparseIds.put(R.id.search_parking, 22);
        sparseIds.put(2131297401, 23);
        sparseIds.put(R.id.customer_service, 24);
    }

    public HomeLayoutBinding(DataBindingComponent bindingComponent, View view) {
        // Six observed local fields, one per included binding, matching localFieldId 0 to 5 in
        // onFieldChange.
        super(bindingComponent, view, 6);
        Object[] bindings = mapBindings(bindingComponent, view, 25, includes, sparseIds);
        this.statusBarParent = (BaseLinearLayout) bindings[1];
        this.statusBarParent.setTag(null);
        this.actionIcon = (ImageView) bindings[17];
        this.actionFrame = (BaseFrameLayout) bindings[16];
        this.bottomLayer = (LinearLayout) bindings[18];
        this.customerServiceButton = (BaseImageView) bindings[24];
        this.floatButton = (BaseImageView) bindings[20];
        this.floatButtonFrame = (BaseFrameLayout) bindings[19];
        this.ebikeLockButton = (UnlockButtonsBinding) bindings[10];
        setContainedBinding(this.ebikeLockButton);
        this.ebikeTabButton = (HomeTabBinding) bindings[8];
        setContainedBinding(this.ebikeTabButton);
        this.sideButton = (BaseImageView) bindings[21];
        this.ebikeMapLayer = (MapControlLayerBinding) bindings[5];
        setContainedBinding(this.ebikeMapLayer);
        this.indicatorView = (View) bindings[23];
        this.rootFrame = (FrameLayout) bindings[0];
        this.rootFrame.setTag(null);
        this.ebikeTabButtonParent = (RelativeLayout) bindings[3];
        this.ebikeTabButtonParent.setTag(null);
        this.unlockButtonParent = (FrameLayout) bindings[4];
        this.unlockButtonParent.setTag(null);
        this.panelGroup = (FrameLayout) bindings[13];
        this.parkAwardLayout = (EbikePrizeBinding) bindings[7];
        setContainedBinding(this.parkAwardLayout);
        this.parkAwardParent = (FrameLayout) bindings[2];
        this.parkAwardParent.setTag(null);
        // Wraps the raw stub so that inflating it later produces a binding; setContainingBinding
        // links that binding's rebind requests back to this binding.
        this.riding = new ViewStubProxy((ViewStub) bindings[12]);
        this.riding.setContainingBinding(this);
        this.searchParking = (BaseImageView) bindings[22];
        this.selectionInfo = new ViewStubProxy((ViewStub) bindings[15]);
        this.selectionInfo.setContainingBinding(this);
        this.selectionParent = (FrameLayout) bindings[14];
        this.statusBar = (NotificationActionBinding) bindings[6];
        setContainedBinding(this.statusBar);
        this.topLayer = (ReverseDrawLinearLayout) bindings[11];
        this.unlockButton = (QrCodeShareBinding) bindings[9];
        setContainedBinding(this.unlockButton);
        setRootTag(view);
        invalidateAll();
    }

    /**
     * Each onChange method follows the same rule: only field id 0, a whole-binding change, sets
     * that child's bit and returns true. The bits run 1, 2, 4, 8, 16 and 32 for local ids 0 to 5.
     * For example, a change in ebikeLockButton, local id 4, ORs in 16.
     */
    private boolean onChangeStatusBar(NotificationActionBinding homeStatusBarBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    private boolean onChangeUnlockButton(QrCodeShareBinding homeUnlockButtonBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 2;
        }
        return true;
    }

    private boolean onChangeParkAwardLayout(EbikePrizeBinding parkAwardLayoutBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 4;
        }
        return true;
    }

    private boolean onChangeEbikeTabButton(HomeTabBinding ebikeTabButtonBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 8;
        }
        return true;
    }

    private boolean onChangeEbikeLockButton(UnlockButtonsBinding homeEbikeLockButtonBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 16;
        }
        return true;
    }

    /**
     * Bit 32 is the highest child bit, just below the value that invalidateAll writes.
     */
    private boolean onChangeEbikeMapLayer(MapControlLayerBinding mapControlLayerBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 32;
        }
        return true;
    }

    /**
     * All six children are flushed on every pass whichever bits were set, because the saved flags
     * are not read.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.ebikeMapLayer);
        executeBindingsOn(this.statusBar);
        executeBindingsOn(this.parkAwardLayout);
        executeBindingsOn(this.ebikeTabButton);
        executeBindingsOn(this.unlockButton);
        executeBindingsOn(this.ebikeLockButton);
        // getBinding is null until the stub has been inflated, so the riding binding is skipped
        // before then.
        if (this.riding.getBinding() != null) {
            executeBindingsOn(this.riding.getBinding());
        }
        if (this.selectionInfo.getBinding() != null) {
            executeBindingsOn(this.selectionInfo.getBinding());
        }
    }

    /**
     * Returns true at the first source found with work: first its own flags, then the six includes
     * in the same order that executeBindings uses.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.ebikeMapLayer.hasPendingBindings()) {
            return true;
        }
        if (this.statusBar.hasPendingBindings()) {
            return true;
        }
        if (this.parkAwardLayout.hasPendingBindings()) {
            return true;
        }
        if (this.ebikeTabButton.hasPendingBindings()) {
            return true;
        }
        if (this.unlockButton.hasPendingBindings()) {
            return true;
        }
        if (this.ebikeLockButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Overwrites any child bits with the full-rebind value, invalidates each include, then
     * schedules a single rebind that flushes them all.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 64;
        }
        this.ebikeMapLayer.invalidateAll();
        this.statusBar.invalidateAll();
        this.parkAwardLayout.invalidateAll();
        this.ebikeTabButton.invalidateAll();
        this.unlockButton.invalidateAll();
        this.ebikeLockButton.invalidateAll();
        requestRebind();
    }

    /**
     * The id-to-type pairing here must agree with the bit that each onChange method sets; any id
     * above 5 is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeStatusBar((NotificationActionBinding) object, fieldId);
            case 1:
                return onChangeUnlockButton((QrCodeShareBinding) object, fieldId);
            case 2:
                return onChangeParkAwardLayout((EbikePrizeBinding) object, fieldId);
            case 3:
                return onChangeEbikeTabButton((HomeTabBinding) object, fieldId);
            case 4:
                return onChangeEbikeLockButton((UnlockButtonsBinding) object, fieldId);
            case 5:
                return onChangeEbikeMapLayer((MapControlLayerBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * Forwards the owner to each of the six includes after setting it on this binding.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.ebikeMapLayer.setLifecycleOwner(lifecycleOwner);
        this.statusBar.setLifecycleOwner(lifecycleOwner);
        this.parkAwardLayout.setLifecycleOwner(lifecycleOwner);
        this.ebikeTabButton.setLifecycleOwner(lifecycleOwner);
        this.unlockButton.setLifecycleOwner(lifecycleOwner);
        this.ebikeLockButton.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * No variables are declared, so every id and value is accepted and dropped.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
