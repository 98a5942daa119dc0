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
import com.zallerex.infrastructure.basic.ReverseDrawLinearLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;

public class MapHomeDetailBinding extends ViewDataBinding {
    /**
     * Sized to the 26 mapping slots so include positions can be given by slot number.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(26);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final LinearLayout bottomLayer;
    public final BaseImageView bottomImage;
    public final FrameLayout bottomFrame;
    private final LinearLayout rootLayout;
    private final FrameLayout frameLayout;
    public final LinearLayout leftLayout;
    public final View lineView;
    public final LinearLayout titleLayout;
    public final ZallerexButton primaryButton;
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding payTopBar;
    public final BaseFrameLayout topFrame;
    public final LinearLayout topTitleLayout;
    public final ImageView topIcon;
    public final ImageView statusIcon;
    public final TextView subtitleText;
    public final FrameLayout centerFrame;
    public final EbikePrizeBinding parkAwardLayer;
    public final ZallerexButton secondaryButton;
    public final LinearLayout contentLayout;
    public final View dividerView;
    public final ReverseDrawLinearLayout reverseLayout;
    public final TextView titleText;
    public final TextView hintText;
    public final LinearLayout listLayout;
    public final MapControlLayerBinding ebikeMapLayer;
    public final FrameLayout panelFrame;
    private long mDirtyFlags = -1;

    static {
        // The frame at slot 1 includes the map layer into slot 4, the bottom frame at slot 2
        // includes the park award layout into 5, and the root includes the toolbar into 3.
        sIncludes.setIncludes(1, new String[]{"ebike_map_layer"}, new int[]{4}, new int[]{R.layout.ebike_map_layer});
        sIncludes.setIncludes(2, new String[]{"bike_common_park_award_layout"}, new int[]{5}, new int[]{R.layout.bike_common_park_award_layout});
        sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{3}, new int[]{R.layout.toolbar});
        sViewsWithIds.put(2131297394, 6);
        sViewsWithIds.put(R.id.top_layer, 7);
        sViewsWithIds.put(R.id.panel_group, 8);
        sViewsWithIds.put(2131296369, 9);
        sViewsWithIds.put(2131296368, 10);
        sViewsWithIds.put(R.id.bottom_layer, 11);
        sViewsWithIds.put(2131298641, 12);
        sViewsWithIds.put(2131297372, 13);
        sViewsWithIds.put(2131297401, 14);
        sViewsWithIds.put(2131297348, 15);
        sViewsWithIds.put(R.id.ll_top_title, 16);
        sViewsWithIds.put(R.id.ll_left, 17);
        sViewsWithIds.put(2131297166, 18);
        sViewsWithIds.put(2131298437, 19);
        sViewsWithIds.put(R.id.view_line, 20);
        sViewsWithIds.put(2131297325, 21);
        sViewsWithIds.put(2131298332, 22);
        sViewsWithIds.put(2131298330, 23);
        sViewsWithIds.put(2131296971, 24);
        sViewsWithIds.put(2131296394, 25);
    }

    public MapHomeDetailBinding(DataBindingComponent bindingComponent, View root) {
        // Two observed local fields, matching cases 0 and 1 of onFieldChange; the toolbar has no
        // case there.
        super(bindingComponent, root, 2);
        // Twenty-six slots cover the root, two tagged frames, three includes and twenty ids; a
        // missing id leaves its field null.
        Object[] bindings = mapBindings(bindingComponent, root, 26, sIncludes, sViewsWithIds);
        this.bottomLayer = (LinearLayout) bindings[11];
        this.bottomImage = (BaseImageView) bindings[13];
        this.bottomFrame = (FrameLayout) bindings[2];
        // Slots 0 to 2 were found through binding tags, so each of those views has its tag cleared
        // after mapping.
        this.bottomFrame.setTag(null);
        rootLayout = (LinearLayout) bindings[0];
        rootLayout.setTag(null);
        frameLayout = (FrameLayout) bindings[1];
        frameLayout.setTag(null);
        leftLayout = (LinearLayout) bindings[17];
        lineView = (View) bindings[20];
        titleLayout = (LinearLayout) bindings[21];
        primaryButton = (ZallerexButton) bindings[25];
        payTopBar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[3];
        // Each included binding is made a child as soon as its slot is read, so its rebind
        // requests reach this binding.
        setContainedBinding(payTopBar);
        topFrame = (BaseFrameLayout) bindings[9];
        topTitleLayout = (LinearLayout) bindings[16];
        topIcon = (ImageView) bindings[10];
        statusIcon = (ImageView) bindings[18];
        subtitleText = (TextView) bindings[22];
        centerFrame = (FrameLayout) bindings[6];
        parkAwardLayer = (EbikePrizeBinding) bindings[5];
        setContainedBinding(parkAwardLayer);
        secondaryButton = (ZallerexButton) bindings[24];
        contentLayout = (LinearLayout) bindings[12];
        dividerView = (View) bindings[14];
        reverseLayout = (ReverseDrawLinearLayout) bindings[7];
        titleText = (TextView) bindings[23];
        hintText = (TextView) bindings[19];
        listLayout = (LinearLayout) bindings[15];
        ebikeMapLayer = (MapControlLayerBinding) bindings[4];
        setContainedBinding(ebikeMapLayer);
        panelFrame = (FrameLayout) bindings[8];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 4 is the bit just above the 1 and 2 used by the change handlers; for example, a park
            // award change after invalidation gives 4 | 1 = 5.
            this.mDirtyFlags = 4;
        }
        // The three children are invalidated before requestRebind, so one scheduled pass covers
        // all four bindings.
        this.payTopBar.invalidateAll();
        this.ebikeMapLayer.invalidateAll();
        this.parkAwardLayer.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Each child is checked only after the lock is released, and the first dirty one returns
        // true.
        if (this.payTopBar.hasPendingBindings()) {
            return true;
        }
        if (this.ebikeMapLayer.hasPendingBindings()) {
            return true;
        }
        if (this.parkAwardLayer.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // After its own flags are cleared, the binding runs each child in the order toolbar, map
        // layer, park award.
        executeBindingsOn(this.payTopBar);
        executeBindingsOn(this.ebikeMapLayer);
        executeBindingsOn(this.parkAwardLayer);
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
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Here case 0 is the park award layer and case 1 the map layer; any other id returns false
        // and schedules nothing.
        switch (localFieldId) {
            case 0:
                return onParkAwardChanged((EbikePrizeBinding) object, fieldId);
            case 1:
                return onEbikeMapLayerChanged((MapControlLayerBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onParkAwardChanged(EbikePrizeBinding parkAward, int fieldId) {
        // Only fieldId 0, the library's whole-object change id, is acted on; a change to a single
        // property returns false.
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Sets bit 1 under the lock; returning true makes the library schedule a rebind.
            this.mDirtyFlags |= 1;
        }
        return true;
    }

    private boolean onEbikeMapLayerChanged(MapControlLayerBinding ebikeMapLayer, int fieldId) {
        if (fieldId != 0) {
            return false;
        }
        synchronized (this) {
            // Sets bit 2; combined with other bits by OR, so for example a value of 1 becomes 3
            // rather than losing the park award bit.
            this.mDirtyFlags |= 2;
        }
        return true;
    }
}
