/*
 * Holds typed references to the views of the drawer content layout and to its included user item
 * binding, all found in one pass over the view tree. The static block fixes the slot layout. Slot
 * 0 is the root, slot 1 is the include placed inside it, and slots 2 to 35 are views looked up by
 * resource id. The binding has no variables or expressions of its own, so its dirty flags only
 * track whether it or its included child still needs a rebind. Invalidation, pending-work checks
 * and the lifecycle owner are all passed through to that child.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.CapsuleBackgroundLinearLayout;

public class DrawerContentBinding extends ViewDataBinding {
    /**
     * Sized 36 to match the slot count passed to mapBindings; entry 0 lists the layouts included
     * directly under the root view.
     */
    private static final IncludedLayouts includes = new IncludedLayouts(36);
    /**
     * Maps a view's resource id to its slot in the bindings array, so views that have an id but no
     * binding tag still land at a fixed index.
     */
    private static final SparseIntArray sparseIds;
    public final CapsuleBackgroundLinearLayout creditCapsule;
    public final TextView creditTitle;
    public final TextView creditValue;
    public final TextView dearAccountItemValue;
    public final LinearLayout dearAccountMenuItemContainer;
    public final TextView dearAccountText;
    public final RelativeLayout drawerHeader;
    public final LinearLayout dynamicMenuItemContainer;
    public final ImageView imgBanner;
    public final LinearLayout layoutItems;
    private final LinearLayout mboundView0;
    public final LinearLayout myCouponMenuItemContainer;
    public final TextView myCouponsItemValue;
    public final TextView myCouponsText;
    public final TextView myShareText;
    public final TextView myShareTextValue;
    public final TextView myTripsItemValue;
    public final LinearLayout myTripsMenuItemContainer;
    public final TextView myWalletItemValue;
    public final LinearLayout myWalletMenuItemContainer;
    public final TextView myWalletTitle;
    public final TextView phoneNumber;
    public final ImageView phoneNumberArrow;
    public final TextView settings;
    public final LinearLayout shareMenuItemContainer;
    public final TextView storeItemValue;
    public final LinearLayout storeMenuItemContainer;
    public final TextView totalCarbonEmissionReduction;
    public final TextView totalConsumedCalorie;
    public final TextView totalDistance;
    public final ImageView userAvatar;
    public final TextView userGuide;
    public final CapsuleBackgroundLinearLayout userLevelCapsule;
    public final TextView userLevelText;
    /**
     * Binding of the included user item layout, kept in slot 1; it is the only observed local
     * field, with local id 0.
     */
    public final UserMoBinding beansUserItem;
    public final LinearLayout userTripValueLayout;
    /**
     * Bit 1 marks a change in beansUserItem and bit 2 a full invalidation; the all-ones start
     * value is replaced when the constructor ends with invalidateAll.
     */
    private long dirtyFlags = -1L;

    static {
        // The include sits inside the view at slot 0 and receives slot 1; the layout name, slot
        // and layout id arrays must stay the same length and in the same order.
        includes.setIncludes(0, new String[]{"mo_beans_user_item"}, new int[]{1}, new int[]{R.layout.mo_beans_user_item});
        sparseIds = new SparseIntArray();
        sparseIds.put(R.id.drawer_header, 2);
        sparseIds.put(R.id.user_avatar, 3);
        sparseIds.put(R.id.phone_number, 4);
        sparseIds.put(R.id.phone_number_arrow, 5);
        sparseIds.put(R.id.user_level_capsule, 6);
        sparseIds.put(R.id.user_level_text, 7);
        sparseIds.put(R.id.credit_capsule, 8);
        sparseIds.put(R.id.credit_title, 9);
        sparseIds.put(R.id.credit_value, 10);
        sparseIds.put(R.id.user_trip_value_layout, 11);
        sparseIds.put(R.id.total_distance, 12);
        sparseIds.put(R.id.total_carbon_emission_reduction, 13);
        sparseIds.put(R.id.total_consumed_calorie, 14);
        sparseIds.put(R.id.layout_items, 15);
        sparseIds.put(R.id.my_wallet_menu_item_container, 16);
        sparseIds.put(R.id.my_wallet_title, 17);
        sparseIds.put(R.id.my_wallet_item_value, 18);
        sparseIds.put(R.id.my_coupon_menu_item_container, 19);
        sparseIds.put(R.id.my_coupons_text, 20);
        sparseIds.put(R.id.my_coupons_item_value, 21);
        sparseIds.put(R.id.my_trips_menu_item_container, 22);
        sparseIds.put(R.id.my_trips_item_value, 23);
        sparseIds.put(R.id.dynamic_menu_item_container, 24);
        sparseIds.put(R.id.store_menu_item_container, 25);
        sparseIds.put(R.id.store_item_value, 26);
        sparseIds.put(R.id.share_menu_item_container, 27);
        sparseIds.put(R.id.my_share_text, 28);
        sparseIds.put(R.id.my_share_text_value, 29);
        sparseIds.put(R.id.dear_account_menu_item_container, 30);
        sparseIds.put(R.id.dear_account_text, 31);
        sparseIds.put(R.id.dear_account_item_value, 32);
        sparseIds.put(R.id.img_banner, 33);
        sparseIds.put(R.id.settings, 34);
        sparseIds.put(R.id.user_guide, 35);
    }

    /**
     * The last argument to super declares one observed local field, the included binding.
     */
    public DrawerContentBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 1);
        // Fills 36 slots from binding tags, the include table and sparseIds. Each cast below
        // depends on the view at that index having that type, so a layout change that moves a view
        // must also move its index here and in the static block.
        Object[] bindings = mapBindings(bindingComponent, view, 36, includes, sparseIds);
        this.creditCapsule = (CapsuleBackgroundLinearLayout) bindings[8];
        this.creditTitle = (TextView) bindings[9];
        this.creditValue = (TextView) bindings[10];
        this.dearAccountItemValue = (TextView) bindings[32];
        this.dearAccountMenuItemContainer = (LinearLayout) bindings[30];
        this.dearAccountText = (TextView) bindings[31];
        this.drawerHeader = (RelativeLayout) bindings[2];
        this.dynamicMenuItemContainer = (LinearLayout) bindings[24];
        this.imgBanner = (ImageView) bindings[33];
        this.layoutItems = (LinearLayout) bindings[15];
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the binding tag that mapBindings read, leaving the root's plain tag free.
        this.mboundView0.setTag(null);
        this.myCouponMenuItemContainer = (LinearLayout) bindings[19];
        this.myCouponsItemValue = (TextView) bindings[21];
        this.myCouponsText = (TextView) bindings[20];
        this.myShareText = (TextView) bindings[28];
        this.myShareTextValue = (TextView) bindings[29];
        this.myTripsItemValue = (TextView) bindings[23];
        this.myTripsMenuItemContainer = (LinearLayout) bindings[22];
        this.myWalletItemValue = (TextView) bindings[18];
        this.myWalletMenuItemContainer = (LinearLayout) bindings[16];
        this.myWalletTitle = (TextView) bindings[17];
        this.phoneNumber = (TextView) bindings[4];
        this.phoneNumberArrow = (ImageView) bindings[5];
        this.settings = (TextView) bindings[34];
        this.shareMenuItemContainer = (LinearLayout) bindings[27];
        this.storeItemValue = (TextView) bindings[26];
        this.storeMenuItemContainer = (LinearLayout) bindings[25];
        this.totalCarbonEmissionReduction = (TextView) bindings[13];
        this.totalConsumedCalorie = (TextView) bindings[14];
        this.totalDistance = (TextView) bindings[12];
        this.userAvatar = (ImageView) bindings[3];
        this.userGuide = (TextView) bindings[35];
        this.userLevelCapsule = (CapsuleBackgroundLinearLayout) bindings[6];
        this.userLevelText = (TextView) bindings[7];
        this.beansUserItem = (UserMoBinding) bindings[1];
        // Links the child so that its rebind requests go through this binding.
        setContainedBinding(this.beansUserItem);
        this.userTripValueLayout = (LinearLayout) bindings[11];
        setRootTag(view);
        // Runs last because it calls beansUserItem.invalidateAll; before the assignment above that
        // field is null, and the call would throw.
        invalidateAll();
    }

    /**
     * Only field id 0, the change id for the whole included binding, sets bit 1; any other id
     * returns false, so no rebind is requested for it.
     */
    private boolean onChangeBeansUserItem(UserMoBinding userMoBinding, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            this.dirtyFlags |= 1;
        }
        return true;
    }

    /**
     * The saved flags are not read. Clearing them under the lock and then running the child's
     * pending work is the whole rebind, so a change reported by the child is applied by the child
     * itself.
     */
    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.beansUserItem);
    }

    /**
     * Reports true while this binding's flags are set or while the child still has work, so a
     * flush waits for both.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        if (this.beansUserItem.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    /**
     * Sets the full-invalidation bit 2, overwriting any pending bit 1, then cascades to the child
     * and schedules one rebind.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 2;
        }
        this.beansUserItem.invalidateAll();
        requestRebind();
    }

    /**
     * Local id 0 is the only observed field; every other id is ignored.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onChangeBeansUserItem((UserMoBinding) object, fieldId);
            default:
                return false;
        }
    }

    /**
     * The owner is forwarded so the included binding follows the same lifecycle.
     */
    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        this.beansUserItem.setLifecycleOwner(lifecycleOwner);
    }

    /**
     * No variables are declared, so every id and value is accepted and dropped.
     */
    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
