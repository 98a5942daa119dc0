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

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.infrastructure.basic.ReverseDrawLinearLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;

public class MapHomeBinding extends ViewDataBinding {
    /**
     * Sized to the 24 mapping slots; each setIncludes call names the slot of the parent view and
     * the slot that receives the included binding.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(24);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final BaseFrameLayout bottomPanelFrame;
    public final LinearLayout bottomLayer;
    public final FrameLayout centerFrame;
    public final BaseLinearLayout centerLayout;
    public final BaseLinearLayout contentLayout;
    private final LinearLayout rootLayout;
    private final FrameLayout leftFrame;
    public final ImageView locationIcon;
    public final BaseImageView locationImage;
    private final FrameLayout rightFrame;
    public final BaseTextView searchParkingText;
    public final ZallerexButton searchButton;
    public final FrameLayout floatingFrame;
    public final ReverseDrawLinearLayout topLayer;
    public final FrameLayout topFrame;
    public final TextView topTitleText;
    public final TextView topSubtitleText;
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding payTopBar;
    public final FrameLayout panelGroup;
    public final EbikePrizeBinding parkAwardLayer;
    public final MapControlLayerBinding ebikeMapLayer;
    public final View overlayView;
    public final QrCodeShareBinding homeUnlockButton;
    public final LinearLayout unlockContainer;
    private long mDirtyFlags = -1;

    static {
        // The root (slot 0) includes the toolbar into slot 5, the right frame (3) the unlock
        // button into 8, the top frame (2) the park award layout into 7, and the left frame (1)
        // the map layer into 6.
        sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{5}, new int[]{R.layout.toolbar});
        sIncludes.setIncludes(3, new String[]{"home_unlock_button"}, new int[]{8}, new int[]{R.layout.home_unlock_button});
        sIncludes.setIncludes(2, new String[]{"bike_common_park_award_layout"}, new int[]{7}, new int[]{R.layout.bike_common_park_award_layout});
        sIncludes.setIncludes(1, new String[]{"ebike_map_layer"}, new int[]{6}, new int[]{R.layout.ebike_map_layer});
        sViewsWithIds.put(2131297394, 9);
        sViewsWithIds.put(R.id.top_layer, 10);
        sViewsWithIds.put(R.id.panel_group, 11);
        sViewsWithIds.put(2131296914, 12);
        sViewsWithIds.put(2131297340, 13);
        sViewsWithIds.put(R.id.btn_search_parking, 14);
        sViewsWithIds.put(R.id.bottom_layer, 15);
        sViewsWithIds.put(2131298641, 16);
        sViewsWithIds.put(2131297372, 17);
        sViewsWithIds.put(2131297401, 18);
        sViewsWithIds.put(2131296369, 19);
        sViewsWithIds.put(2131296368, 20);
        sViewsWithIds.put(2131298332, 21);
        sViewsWithIds.put(2131298330, 22);
        sViewsWithIds.put(2131296394, 23);
    }

    public MapHomeBinding(DataBindingComponent bindingComponent, View root) {
        // Three observed local fields, matching the three cases in onFieldChange; the toolbar is
        // contained but has no case there.
        super(bindingComponent, root, 3);
        // Twenty-four slots cover the root, four tagged containers, four includes and fifteen ids;
        // any view not found leaves its field null.
        Object[] bindings = mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds);
        this.bottomLayer = (LinearLayout) bindings[15];
        this.contentLayout = (BaseLinearLayout) bindings[4];
        // Slots 0 to 4 were located through binding tags, so each of those views has its tag
        // cleared once mapped.
        this.contentLayout.setTag(null);
        this.locationIcon = (ImageView) bindings[20];
        this.bottomPanelFrame = (BaseFrameLayout) bindings[19];
        this.searchButton = (ZallerexButton) bindings[23];
        this.searchParkingText = (BaseTextView) bindings[14];
        overlayView = (View) bindings[18];
        unlockContainer = (LinearLayout) bindings[16];
        homeUnlockButton = (QrCodeShareBinding) bindings[8];
        // Each included binding is registered as a child right after its slot is read, so its
        // rebind requests go through this binding.
        setContainedBinding(homeUnlockButton);
        centerFrame = (FrameLayout) bindings[12];
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        leftFrame = (FrameLayout) bindings[1];
        leftFrame.setTag(null);
        payTopBar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[5];
        setContainedBinding(payTopBar);
        rightFrame = (FrameLayout) bindings[3];
        rightFrame.setTag(null);
        parkAwardLayer = (EbikePrizeBinding) bindings[7];
        setContainedBinding(parkAwardLayer);
        ebikeMapLayer = (MapControlLayerBinding) bindings[6];
        setContainedBinding(ebikeMapLayer);
        topFrame = (FrameLayout) bindings[2];
        topFrame.setTag(null);
        locationImage = (BaseImageView) bindings[17];
        topTitleText = (TextView) bindings[22];
        topSubtitleText = (TextView) bindings[21];
        topLayer = (ReverseDrawLinearLayout) bindings[10];
        floatingFrame = (FrameLayout) bindings[9];
        centerLayout = (BaseLinearLayout) bindings[13];
        panelGroup = (FrameLayout) bindings[11];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 8 is the bit just above the 1, 2 and 4 that the change handlers set, so a full
            // invalidation never overlaps a per-child bit.
            this.mDirtyFlags = 8;
        }
        // The children are invalidated after the own flag and before requestRebind, so the next
        // pass finds all five bindings dirty.
        this.payTopBar.invalidateAll();
        this.ebikeMapLayer.invalidateAll();
        this.parkAwardLayer.invalidateAll();
        this.homeUnlockButton.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // The children are checked in the same order as in invalidateAll, and the first dirty one
        // ends the search.
        if (this.payTopBar.hasPendingBindings()) {
            return true;
        }
        if (this.ebikeMapLayer.hasPendingBindings()) {
            return true;
        }
        if (this.parkAwardLayer.hasPendingBindings()) {
            return true;
        }
        if (this.homeUnlockButton.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Example: after invalidateAll the value is 8; a park award change ORs in 2, giving
            // 10; the value is read and reset to 0 here.
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Each included binding then runs its own pending work in the fixed order toolbar, map
        // layer, park award, unlock button.
        executeBindingsOn(this.payTopBar);
        executeBindingsOn(this.ebikeMapLayer);
        executeBindingsOn(this.parkAwardLayer);
        executeBindingsOn(this.homeUnlockButton);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.payTopBar.setLifecycleOwner(lifecycleOwner);
        this.ebikeMapLayer.setLifecycleOwner(lifecycleOwner);
        this.parkAwardLayer.setLifecycleOwner(lifecycleOwner);
        this.homeUnlockButton.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId selects which observed child sent the change; any id other than 0, 1 or 2
        // returns false, so no rebind is scheduled.
        switch (localFieldId) {
            case 0:
                return onHomeUnlockButtonChanged((QrCodeShareBinding) object, fieldId);
            case 1:
                return onParkAwardChanged((EbikePrizeBinding) object, fieldId);
            case 2:
                return onEbikeMapLayerChanged((MapControlLayerBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onHomeUnlockButtonChanged(QrCodeShareBinding HomeUnlockButton, int fieldId) {
        // Only fieldId 0, the library's whole-object change id, marks this binding dirty; a change
        // to a single property returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 1 records an unlock button change; returning true tells the library to schedule
            // a rebind.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onParkAwardChanged(EbikePrizeBinding parkAward, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 2 records a park award change; for example, flags of 0 become 2, and flags of 9
            // become 11.
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onEbikeMapLayerChanged(MapControlLayerBinding ebikeMapLayer, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 4 records a map layer change; all three handlers OR into the same long under the
            // lock, so concurrent changes keep each other's bits.
            this.mDirtyFlags |= 4;
        }
        return true;
    }
}
