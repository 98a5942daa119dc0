/*
 * Binds the home screen's view tree. It resolves its views by id or layout tag, wraps seven
 * ViewStubs in ViewStubProxy objects, and holds six bindings of included layouts nested under four
 * tagged container views. Shared state is one dirty-flag word guarded by the binding's lock: bits
 * 1 to 32 each mark one included binding as changed, and bit 64 marks a full invalidation.
 * invalidateAll, hasPendingBindings, setLifecycleOwner and executeBindings all forward to the six
 * included bindings. executeBindings also runs the binding of every stub that has been inflated.
 * No variables are bound, so the public fields are the way to reach the views.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.ViewStubProxy;
import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseRelativeLayout;
import com.zallerex.infrastructure.basic.ReverseDrawLinearLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.ZallerexRain;

public class FragmentHomeBinding extends ViewDataBinding {
    /**
     * Records which layouts are included inside which parent slots. It is filled in the static
     * block so that mapBindings can create the child bindings.
     */
    private static final ViewDataBinding.IncludedLayouts includedLayouts;
    /**
     * Maps view ids to slots 10 to 42 of the bindings array. Slots 0 to 9 are taken by the root,
     * the three other tagged containers and the six included bindings.
     */
    private static final SparseIntArray viewIdMap;
    /**
     * Bits 1, 2, 4, 8, 16 and 32 flag changes in redPacketBanner, statusBarLayer,
     * unlockButtonLayer, parkAwardLayer, parkLockButtonLayer and mapLayer. Bit 64 is set by
     * invalidateAll. The initial -1 keeps every bit set until the constructor calls invalidateAll.
     */
    private long mDirtyFlags = -1;
    public final BaseImageView appBarImageView;
    public final BaseLinearLayout appBarLayout;
    public final ImageView bannerIcon;
    public final BaseFrameLayout bannerImageContainer;
    public final LinearLayout bannerParent;
    public final LinearLayout bottomLayer;
    public final BaseFrameLayout containerForSingleImage;
    public final CheckBox cbPark;
    public final CheckBox cbRedPoint;
    public final BaseImageView customerService;
    public final BaseImageView generalTransfer;
    /**
     * Wraps a ViewStub. getBinding returns null until the stub is inflated into a layout that has
     * its own binding.
     */
    public final ViewStubProxy i18nBtScanStub;
    public final ViewStubProxy i18nMplPopupStub;
    public final LinearLayout llBell;
    public final BaseLinearLayout llCheckGroup;
    /**
     * Binding of the included bike_common_map_layer. mapBindings creates it in slot 4, and it is
     * registered as a contained binding, so its rebind requests go through this binding.
     */
    public final NearbyMapBinding mapLayer;
    /**
     * Slot 0, the root of the tree. It is private and reached through getRoot.
     */
    private final FrameLayout mapLayerHolder;
    public final ZallerexRain zallerexRain;
    public final BaseImageView nearbyUnlockGuide;
    public final BaseImageView operationImageView;
    public final EbikePrizeBinding parkAwardLayer;
    public final FrameLayout parkAwardLayerHolder;
    public final FrameLayout panelGroup;
    public final HomeParkLockButtonBinding parkLockButtonLayer;
    public final ViewStubProxy parkingBannerStub;
    public final RedTitleItemBinding redPacketBanner;
    public final BaseRelativeLayout redPacketMarkerCheck;
    public final ViewStubProxy redPacketSelectionInfoStub;
    public final BaseFrameLayout redpacketGeneralTransferLayout;
    public final LinearLayout redpacketGeneralTransferLayoutOutside;
    public final TextView redpacketTips;
    public final LottieAnimationView redpacketTransfer;
    public final ViewStubProxy ridingStub;
    public final View ridingView;
    public final ViewStubProxy selectionInfoStub;
    public final FrameLayout selectionParent;
    public final NotificationActionBinding statusBarLayer;
    public final ReverseDrawLinearLayout transferLinearLayout;
    public final TextView tvBell;
    public final QrCodeShareBinding unlockButtonLayer;
    private final FrameLayout unlockButtonLayerHolder;
    public final ViewStubProxy unlockPrizeStub;
    public final FrameLayout unlockPrizeParent;

    static {
        // Sized 43 to match the bindings array. Each setIncludes call names the parent view's
        // slot, the include tags, the slots the child bindings go into, and their layout
        // resources.
        includedLayouts = new ViewDataBinding.IncludedLayouts(43);
        includedLayouts.setIncludes(0, new String[]{"bike_common_map_layer"}, new int[]{4}, new int[]{R.layout.bike_common_map_layer});
        // For example, the view in slot 1 (transferLinearLayout) contains two includes.
        // home_status_bar's binding lands in slot 5 and red_packet_banner's in slot 7, and the
        // constructor casts these to statusBarLayer and redPacketBanner.
        includedLayouts.setIncludes(1, new String[]{"home_status_bar", "red_packet_banner"}, new int[]{5, 7}, new int[]{R.layout.home_status_bar, R.layout.red_packet_banner});
        includedLayouts.setIncludes(2, new String[]{"bike_common_park_award_layout"}, new int[]{6}, new int[]{R.layout.bike_common_park_award_layout});
        includedLayouts.setIncludes(3, new String[]{"home_unlock_button", "home_park_lock_button"}, new int[]{8, 9}, new int[]{R.layout.home_unlock_button, R.layout.home_park_lock_button});
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.zallerex_rain, 10);
        viewIdMap.put(R.id.app_bar_layout, 11);
        viewIdMap.put(R.id.riding, 12);
        viewIdMap.put(R.id.ll_bell, 13);
        viewIdMap.put(R.id.tv_bell, 14);
        viewIdMap.put(R.id.panel_group, 15);
        viewIdMap.put(R.id.banner_parent, 16);
        // Some entries use raw numeric ids instead of R constants. These must equal the ids the
        // views carry in the built layout; otherwise those slots stay null, and so do the fields
        // cast from them.
        viewIdMap.put(2131296369, 17);
        viewIdMap.put(2131296368, 18);
        viewIdMap.put(R.id.parking_banner, 19);
        viewIdMap.put(R.id.i18n_mpl_popup, 20);
        viewIdMap.put(R.id.selection_parent, 21);
        viewIdMap.put(R.id.selection_info, 22);
        viewIdMap.put(R.id.unlock_prize_parent, 23);
        viewIdMap.put(R.id.unlock_prize, 24);
        viewIdMap.put(R.id.red_packet_selection_info, 25);
        viewIdMap.put(R.id.bottom_layer, 26);
        viewIdMap.put(2131296543, 27);
        viewIdMap.put(2131296314, 28);
        viewIdMap.put(2131297372, 29);
        viewIdMap.put(R.id.nearby_unlock_guide, 30);
        viewIdMap.put(2131297401, 31);
        viewIdMap.put(R.id.i18n_bt_scan, 32);
        viewIdMap.put(R.id.customer_service, 33);
        viewIdMap.put(R.id.red_packet_marker_check, 34);
        viewIdMap.put(R.id.ll_check_group, 35);
        viewIdMap.put(R.id.cb_park, 36);
        viewIdMap.put(R.id.cb_red_point, 37);
        viewIdMap.put(R.id.redpacket_tips, 38);
        viewIdMap.put(R.id.redpacket_general_transfer_layout_outside, 39);
        viewIdMap.put(R.id.redpacket_general_transfer_layout, 40);
        viewIdMap.put(R.id.general_transfer, 41);
        viewIdMap.put(R.id.redpacket_transfer, 42);
    }

    public FragmentHomeBinding(DataBindingComponent bindingComponent, View view) {
        // 6 is the number of local field ids this binding can observe: one per included binding,
        // matching cases 0 to 5 in onFieldChange.
        super(bindingComponent, view, 6);
        // Walks the view tree once and returns 43 slots. Included layouts come back as their
        // binding objects rather than views, which is why slots 4 to 9 are cast to binding
        // classes.
        Object[] bindings = mapBindings(bindingComponent, view, 43, includedLayouts, viewIdMap);
        this.appBarImageView = (BaseImageView) bindings[28];
        this.appBarLayout = (BaseLinearLayout) bindings[11];
        this.bannerIcon = (ImageView) bindings[18];
        this.bannerImageContainer = (BaseFrameLayout) bindings[17];
        this.bannerParent = (LinearLayout) bindings[16];
        this.bottomLayer = (LinearLayout) bindings[26];
        this.containerForSingleImage = (BaseFrameLayout) bindings[27];
        this.cbPark = (CheckBox) bindings[36];
        this.cbRedPoint = (CheckBox) bindings[37];
        this.customerService = (BaseImageView) bindings[33];
        this.generalTransfer = (BaseImageView) bindings[41];
        // Slot 32 holds the raw ViewStub, so it is wrapped rather than stored directly. The proxy
        // keeps working after the stub replaces itself in the tree.
        this.i18nBtScanStub = new ViewStubProxy((ViewStub) bindings[32]);
        // Gives the proxy this binding, so the layout inflated from the stub is bound with the
        // same binding component and linked back to this binding.
        this.i18nBtScanStub.setContainingBinding(this);
        this.i18nMplPopupStub = new ViewStubProxy((ViewStub) bindings[20]);
        this.i18nMplPopupStub.setContainingBinding(this);
        this.llBell = (LinearLayout) bindings[13];
        this.llCheckGroup = (BaseLinearLayout) bindings[35];
        this.operationImageView = (BaseImageView) bindings[29];
        this.mapLayer = (NearbyMapBinding) bindings[4];
        // Links the included binding to this one, so its rebind requests go through this binding
        // instead of being scheduled on their own.
        setContainedBinding(this.mapLayer);
        this.ridingView = (View) bindings[31];
        this.mapLayerHolder = (FrameLayout) bindings[0];
        // Slots 0 to 3 were found by their layout tags rather than ids. Each tag is cleared once
        // it has been read, as here and for slots 1 to 3 below.
        this.mapLayerHolder.setTag(null);
        this.unlockButtonLayerHolder = (FrameLayout) bindings[3];
        this.unlockButtonLayerHolder.setTag(null);
        this.zallerexRain = (ZallerexRain) bindings[10];
        this.nearbyUnlockGuide = (BaseImageView) bindings[30];
        this.panelGroup = (FrameLayout) bindings[15];
        this.parkAwardLayer = (EbikePrizeBinding) bindings[6];
        setContainedBinding(this.parkAwardLayer);
        this.parkAwardLayerHolder = (FrameLayout) bindings[2];
        this.parkAwardLayerHolder.setTag(null);
        this.parkLockButtonLayer = (HomeParkLockButtonBinding) bindings[9];
        setContainedBinding(this.parkLockButtonLayer);
        this.parkingBannerStub = new ViewStubProxy((ViewStub) bindings[19]);
        this.parkingBannerStub.setContainingBinding(this);
        this.redPacketBanner = (RedTitleItemBinding) bindings[7];
        setContainedBinding(this.redPacketBanner);
        this.redPacketMarkerCheck = (BaseRelativeLayout) bindings[34];
        this.redPacketSelectionInfoStub = new ViewStubProxy((ViewStub) bindings[25]);
        this.redPacketSelectionInfoStub.setContainingBinding(this);
        this.redpacketGeneralTransferLayout = (BaseFrameLayout) bindings[40];
        this.redpacketGeneralTransferLayoutOutside = (LinearLayout) bindings[39];
        this.redpacketTips = (TextView) bindings[38];
        this.redpacketTransfer = (LottieAnimationView) bindings[42];
        this.ridingStub = new ViewStubProxy((ViewStub) bindings[12]);
        this.ridingStub.setContainingBinding(this);
        this.selectionInfoStub = new ViewStubProxy((ViewStub) bindings[22]);
        this.selectionInfoStub.setContainingBinding(this);
        this.selectionParent = (FrameLayout) bindings[21];
        this.statusBarLayer = (NotificationActionBinding) bindings[5];
        setContainedBinding(this.statusBarLayer);
        this.transferLinearLayout = (ReverseDrawLinearLayout) bindings[1];
        this.transferLinearLayout.setTag(null);
        this.tvBell = (TextView) bindings[14];
        this.unlockButtonLayer = (QrCodeShareBinding) bindings[8];
        setContainedBinding(this.unlockButtonLayer);
        this.unlockPrizeStub = new ViewStubProxy((ViewStub) bindings[24]);
        this.unlockPrizeStub.setContainingBinding(this);
        this.unlockPrizeParent = (FrameLayout) bindings[23];
        // Tags the root view with this binding, so the binding can later be looked up from the
        // view.
        setRootTag(view);
        // Sets the full-invalidation bit and cascades to all six included bindings, so everything
        // is pending before the first rebind.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns 64 outright rather than OR-ing it in. Bit 64 alone stands for a full rebind.
            this.mDirtyFlags = 64;
        }
        // Each included binding is invalidated as well. Otherwise its own flags could stay clear,
        // and executeBindingsOn would find nothing to run there.
        this.mapLayer.invalidateAll();
        this.statusBarLayer.invalidateAll();
        this.parkAwardLayer.invalidateAll();
        this.redPacketBanner.invalidateAll();
        this.unlockButtonLayer.invalidateAll();
        this.parkLockButtonLayer.invalidateAll();
        // Called after the children are invalidated, so they are already dirty when the scheduled
        // rebind reaches executeBindings.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        if (this.mapLayer.hasPendingBindings()) {
            return true;
        }
        if (this.statusBarLayer.hasPendingBindings()) {
            return true;
        }
        if (this.parkAwardLayer.hasPendingBindings()) {
            return true;
        }
        if (this.redPacketBanner.hasPendingBindings()) {
            return true;
        }
        if (this.unlockButtonLayer.hasPendingBindings()) {
            return true;
        }
        if (this.parkLockButtonLayer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        // Passes the owner down to every included binding, so any LiveData they observe follows
        // the same lifecycle as this binding.
        super.setLifecycleOwner(lifecycleOwner);
        this.mapLayer.setLifecycleOwner(lifecycleOwner);
        this.statusBarLayer.setLifecycleOwner(lifecycleOwner);
        this.parkAwardLayer.setLifecycleOwner(lifecycleOwner);
        this.redPacketBanner.setLifecycleOwner(lifecycleOwner);
        this.unlockButtonLayer.setLifecycleOwner(lifecycleOwner);
        this.parkLockButtonLayer.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onRedPacketBannerChanged((RedTitleItemBinding) object, fieldId);
            case 1:
                return onStatusBarLayerChanged((NotificationActionBinding) object, fieldId);
            case 2:
                return onUnlockButtonLayerChanged((QrCodeShareBinding) object, fieldId);
            case 3:
                return onParkAwardLayerChanged((EbikePrizeBinding) object, fieldId);
            case 4:
                return onParkLockButtonLayerChanged((HomeParkLockButtonBinding) object, fieldId);
            case 5:
                return onMapLayerChanged((NearbyMapBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onRedPacketBannerChanged(RedTitleItemBinding redTitleItemBinding, int fieldId) {
        // Only field id 0, the whole-object change notice, marks the banner dirty. Any other field
        // id returns false as not handled; the five sibling handlers follow the same rule.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // For example, a whole-object change in redPacketBanner turns flags 0 into 1. A later
            // map-layer change ORs in 32, giving 33.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onStatusBarLayerChanged(NotificationActionBinding notificationActionBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 2;
        }
        return true;
    }

    private boolean onUnlockButtonLayerChanged(QrCodeShareBinding qrCodeShareBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 4;
        }
        return true;
    }

    private boolean onParkAwardLayerChanged(EbikePrizeBinding ebikePrizeBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 8;
        }
        return true;
    }

    private boolean onParkLockButtonLayerChanged(HomeParkLockButtonBinding homeParkLockButtonBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.mDirtyFlags |= 16;
        }
        return true;
    }

    private boolean onMapLayerChanged(NearbyMapBinding nearbyMapBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Bit 32 is the highest per-child bit, just below invalidateAll's 64.
            this.mDirtyFlags |= 32;
        }
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // executeBindingsOn runs each child's pending bindings immediately, in this fixed order,
        // so every child is up to date when this call returns.
        executeBindingsOn(this.mapLayer);
        executeBindingsOn(this.statusBarLayer);
        executeBindingsOn(this.parkAwardLayer);
        executeBindingsOn(this.redPacketBanner);
        executeBindingsOn(this.unlockButtonLayer);
        executeBindingsOn(this.parkLockButtonLayer);
        // A stub that has not been inflated, or whose layout has no binding, returns null here and
        // is skipped. Each stub below is checked the same way.
        if (this.i18nBtScanStub.getBinding() != null) {
            executeBindingsOn(this.i18nBtScanStub.getBinding());
        }
        if (this.i18nMplPopupStub.getBinding() != null) {
            executeBindingsOn(this.i18nMplPopupStub.getBinding());
        }
        if (this.parkingBannerStub.getBinding() != null) {
            executeBindingsOn(this.parkingBannerStub.getBinding());
        }
        if (this.redPacketSelectionInfoStub.getBinding() != null) {
            executeBindingsOn(this.redPacketSelectionInfoStub.getBinding());
        }
        if (this.ridingStub.getBinding() != null) {
            executeBindingsOn(this.ridingStub.getBinding());
        }
        if (this.selectionInfoStub.getBinding() != null) {
            executeBindingsOn(this.selectionInfoStub.getBinding());
        }
        if (this.unlockPrizeStub.getBinding() != null) {
            executeBindingsOn(this.unlockPrizeStub.getBinding());
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
