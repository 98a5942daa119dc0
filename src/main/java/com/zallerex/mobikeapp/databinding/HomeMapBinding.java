/*
 * Binds the home map layout: the constructor maps 23 view slots, keeps the id views and the
 * included child bindings as fields, and then calls invalidateAll. Six included child bindings are
 * observed, and a change in one of them sets its own dirty bit through onFieldChange.
 * invalidateAll sets bit 0x40 and invalidates every child. hasPendingBindings, setLifecycleOwner
 * and executeBindings fan out over the same six children, and executeBindings also covers the two
 * view stubs once they are inflated. The dirty flags are shared state, so every later read or
 * write of them takes the object lock.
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

public class HomeMapBinding extends ViewDataBinding {

    /**
     * Records, for each container slot, which layouts it includes and which binding slots they
     * occupy; it is filled once in the static block.
     */
    private static final ViewDataBinding.IncludedLayouts includes;
    /**
     * Maps view ids to binding slots 11 to 22 so that mapBindings can place views it finds by id.
     */
    private static final SparseIntArray viewsWithIds;
    public final BaseLinearLayout mainContainer;
    public final ImageView imageView;
    public final BaseFrameLayout frameLayout;
    public final LinearLayout bottomLayer;
    public final BaseImageView customerServiceView;
    public final MapControlLayerBinding mapLayerView;
    public final View divider;
    public final FrameLayout panelGroup;
    public final EbikePrizeBinding parkAwardLayout;
    public final FrameLayout statusContainer;
    public final ViewStubProxy ridingStub;
    public final BaseImageView searchParking;
    public final ViewStubProxy selectionInfoStub;
    public final FrameLayout selectionParent;
    public final NotificationActionBinding ebikeMapLayer;
    public final ReverseDrawLinearLayout topLayer;
    public final BaseImageView topImageView;
    public final QrCodeShareBinding homeStatusBar;
    public final UnlockButtonsBinding unlockButtons;
    public final HomeTabBinding tabButton;
    private final FrameLayout layerContainer;
    private final RelativeLayout relativeContainer;
    private final FrameLayout frameContainer;
    /**
     * Starts with all bits set; the constructor's invalidateAll then replaces this with 0x40.
     */
    private long mDirtyFlags = -1L;

    static {
        // 23 equals the slot count passed to mapBindings: slots 0 to 4 are containers, 5 to 10 are
        // included layouts and 11 to 22 are id views.
        includes = new ViewDataBinding.IncludedLayouts(23);
        // Container slot 3 gets ebike_tab_button at slot 8, which the constructor casts to
        // HomeTabBinding.
        includes.setIncludes(3, new String[]{"ebike_tab_button"},
                new int[]{8}, new int[]{R.layout.ebike_tab_button});
        // The home_status_bar include lands in slot 6, which the constructor assigns to
        // ebikeMapLayer as a NotificationActionBinding, not to homeStatusBar.
        includes.setIncludes(1, new String[]{"home_status_bar"},
                new int[]{6}, new int[]{R.layout.home_status_bar});
        includes.setIncludes(2, new String[]{"bike_common_park_award_layout"},
                new int[]{7}, new int[]{R.layout.bike_common_park_award_layout});
        // Slot 5, inflated from ebike_map_layer, becomes mapLayerView.
        includes.setIncludes(0, new String[]{"ebike_map_layer"},
                new int[]{5}, new int[]{R.layout.ebike_map_layer});
        // One container holds two includes: slot 9 (home_unlock_button) becomes homeStatusBar and
        // slot 10 (home_ebike_lock_button) becomes unlockButtons, so each cast depends on the
        // binding class that layout produces.
        includes.setIncludes(4, new String[]{"home_unlock_button", "home_ebike_lock_button"},
                new int[]{9, 10}, new int[]{R.layout.home_unlock_button,
                        R.layout.home_ebike_lock_button});
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.top_layer, 11);
        viewsWithIds.put(R.id.riding, 12);
        viewsWithIds.put(R.id.panel_group, 13);
        viewsWithIds.put(R.id.selection_parent, 14);
        viewsWithIds.put(R.id.selection_info, 15);
        viewsWithIds.put(R.id.ivVerticalCustomService, 16);
        viewsWithIds.put(R.id.ivCustomService, 17);
        viewsWithIds.put(R.id.bottom_layer, 18);
        viewsWithIds.put(R.id.loAction, 19);
        viewsWithIds.put(R.id.search_parking, 20);
        viewsWithIds.put(R.id.v_line, 21);
        viewsWithIds.put(R.id.customer_service, 22);
    }

    public HomeMapBinding(DataBindingComponent bindingComponent, View root) {
        // The 6 is the number of observed local fields; it matches cases 0 to 5 in onFieldChange
        // and dirty bits 0x1 to 0x20.
        super(bindingComponent, root, 6);
        // Each entry's runtime type must match its cast below, or construction throws
        // ClassCastException.
        final Object[] bindings = mapBindings(bindingComponent, root, 23, includes, viewsWithIds);
        this.mainContainer = (BaseLinearLayout) bindings[1];
        // Slots 0 to 4 are not in viewsWithIds, so mapBindings finds them by their binding tags;
        // each tag is cleared once the view is held.
        this.mainContainer.setTag(null);
        // Field names do not follow the ids: slot 17 (ivCustomService) is imageView, slot 16
        // (ivVerticalCustomService) is frameLayout and slot 19 (loAction) is topImageView.
        this.imageView = (ImageView) bindings[17];
        this.frameLayout = (BaseFrameLayout) bindings[16];
        this.bottomLayer = (LinearLayout) bindings[18];
        this.customerServiceView = (BaseImageView) bindings[22];
        this.tabButton = (HomeTabBinding) bindings[8];
        // Makes this binding the child's container, so a rebind the child requests is routed
        // through this binding.
        setContainedBinding(this.tabButton);
        this.topImageView = (BaseImageView) bindings[19];
        this.mapLayerView = (MapControlLayerBinding) bindings[5];
        setContainedBinding(this.mapLayerView);
        this.divider = (View) bindings[21];
        this.layerContainer = (FrameLayout) bindings[0];
        this.layerContainer.setTag(null);
        this.relativeContainer = (RelativeLayout) bindings[3];
        this.relativeContainer.setTag(null);
        this.frameContainer = (FrameLayout) bindings[4];
        this.frameContainer.setTag(null);
        this.panelGroup = (FrameLayout) bindings[13];
        this.parkAwardLayout = (EbikePrizeBinding) bindings[7];
        setContainedBinding(this.parkAwardLayout);
        this.statusContainer = (FrameLayout) bindings[2];
        this.statusContainer.setTag(null);
        // The stub is wrapped so the view inflated later can get its own binding; until then
        // getBinding returns null.
        this.ridingStub = new ViewStubProxy((ViewStub) bindings[12]);
        // Lets the proxy attach its inflated binding to this one.
        this.ridingStub.setContainingBinding(this);
        this.searchParking = (BaseImageView) bindings[20];
        this.selectionInfoStub = new ViewStubProxy((ViewStub) bindings[15]);
        this.selectionInfoStub.setContainingBinding(this);
        this.selectionParent = (FrameLayout) bindings[14];
        this.ebikeMapLayer = (NotificationActionBinding) bindings[6];
        setContainedBinding(this.ebikeMapLayer);
        this.topLayer = (ReverseDrawLinearLayout) bindings[11];
        this.unlockButtons = (UnlockButtonsBinding) bindings[10];
        setContainedBinding(this.unlockButtons);
        this.homeStatusBar = (QrCodeShareBinding) bindings[9];
        setContainedBinding(this.homeStatusBar);
        setRootTag(root);
        // Marks everything dirty so that the first rebind applies all the children.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 0x40 is the bit above the six per-child bits and stands for a full rebind;
            // assignment replaces any pending bits instead of adding to them.
            mDirtyFlags = 0x40L;
        }
        // The children are invalidated outside the lock, one after another in a fixed order.
        mapLayerView.invalidateAll();
        ebikeMapLayer.invalidateAll();
        parkAwardLayout.invalidateAll();
        tabButton.invalidateAll();
        homeStatusBar.invalidateAll();
        unlockButtons.invalidateAll();
        // Schedules executeBindings; with the flags now nonzero, hasPendingBindings reports true
        // until it runs.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // This binding's own flags are checked first under the lock; the children are then
            // asked in order, and the first true ends the search.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        if (mapLayerView.hasPendingBindings()) {
            return true;
        }
        if (ebikeMapLayer.hasPendingBindings()) {
            return true;
        }
        if (parkAwardLayout.hasPendingBindings()) {
            return true;
        }
        if (tabButton.hasPendingBindings()) {
            return true;
        }
        if (homeStatusBar.hasPendingBindings()) {
            return true;
        }
        if (unlockButtons.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Reports every variable id as accepted without storing the value, since no variable field
        // exists to hold it.
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // The owner goes to the superclass and then to all six children; the stub bindings are not
        // given it here.
        super.setLifecycleOwner(lifecycleOwner);
        mapLayerView.setLifecycleOwner(lifecycleOwner);
        ebikeMapLayer.setLifecycleOwner(lifecycleOwner);
        parkAwardLayout.setLifecycleOwner(lifecycleOwner);
        tabButton.setLifecycleOwner(lifecycleOwner);
        homeStatusBar.setLifecycleOwner(lifecycleOwner);
        unlockButtons.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // localFieldId is the index of the observed child, from 0 to 5; any other index returns
        // false.
        switch (localFieldId) {
            case 0:
                return onChangeEbikeMapLayer((NotificationActionBinding) object, fieldId);
            case 1:
                return onChangeStatusBar((QrCodeShareBinding) object, fieldId);
            case 2:
                return onChangeParkAwardLayout((EbikePrizeBinding) object, fieldId);
            case 3:
                return onChangeTabButton((HomeTabBinding) object, fieldId);
            case 4:
                return onChangeUnlockButtons((UnlockButtonsBinding) object, fieldId);
            case 5:
                return onChangeMapLayer((MapControlLayerBinding) object, fieldId);
        }
        return false;
    }

    private boolean onChangeEbikeMapLayer(NotificationActionBinding EbikeMapLayer, int fieldId) {
        // fieldId 0 is the whole-object change; only that id sets this child's bit 0x1 and reports
        // the change as handled, and any other id returns false.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeStatusBar(QrCodeShareBinding StatusBar, int fieldId) {
        // Same pattern with bit 0x2, for homeStatusBar, the QrCodeShareBinding in slot 9.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x2L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeParkAwardLayout(EbikePrizeBinding ParkAwardLayout, int fieldId) {
        // Bit 0x4, for parkAwardLayout; for example, a change with fieldId 0 turns flags 0x0 into
        // 0x4.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x4L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeTabButton(HomeTabBinding TabButton, int fieldId) {
        // Bit 0x8, for tabButton.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x8L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeUnlockButtons(UnlockButtonsBinding UnlockButtons, int fieldId) {
        // Bit 0x10, for unlockButtons; OR keeps bits already set, so 0x4 becomes 0x14.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x10L;
            }
            return true;
        }
        return false;
    }

    private boolean onChangeMapLayer(MapControlLayerBinding MapLayer, int fieldId) {
        // Bit 0x20, for mapLayerView, the highest per-child bit below the 0x40 full-rebind bit.
        if (fieldId == 0) {
            synchronized (this) {
                mDirtyFlags |= 0x20L;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        // The flags are cleared under the lock; the children run outside the lock.
        synchronized (this) {
            // All pending bits are dropped at once and none is tested, so every child runs
            // whichever one changed.
            mDirtyFlags = 0;
        }
        // executeBindingsOn runs each child's pending bindings: first the six fields in this
        // order, then the stubs.
        executeBindingsOn(mapLayerView);
        executeBindingsOn(ebikeMapLayer);
        executeBindingsOn(parkAwardLayout);
        executeBindingsOn(tabButton);
        executeBindingsOn(homeStatusBar);
        executeBindingsOn(unlockButtons);
        // A stub's binding exists only after the stub has been inflated, so until then it is
        // skipped.
        if (this.ridingStub.getBinding() != null) {
            executeBindingsOn(this.ridingStub.getBinding());
        }
        if (this.selectionInfoStub.getBinding() != null) {
            executeBindingsOn(this.selectionInfoStub.getBinding());
        }
    }
}
