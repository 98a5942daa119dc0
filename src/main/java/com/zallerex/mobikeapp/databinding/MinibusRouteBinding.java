/*
 * Binds the minibus route layout by mapping 25 slots: the root LinearLayout at slot 0 and 24 id
 * views at slots 1 to 24, each held in a field. Nothing is observed and no view value is written
 * during binding. The binding's only state is a one-bit dirty flag, which invalidateAll sets and
 * executeBindings clears.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.ShapeImageView;
import com.zallerex.mobikeapp.ui.ZallerexButton;

public class MinibusRouteBinding extends ViewDataBinding {

    /**
     * There are no included layouts, so mapBindings fills the slots from viewsWithIds and the root
     * alone.
     */
    private static final ViewDataBinding.IncludedLayouts includes = null;
    private static final SparseIntArray viewsWithIds;

    static {
        // Each id gets its own slot from 1 to 24; the slot count of 25 passed to mapBindings
        // covers these plus root slot 0.
        viewsWithIds = new SparseIntArray();
        viewsWithIds.put(R.id.iv_shadow, 1);
        viewsWithIds.put(R.id.iv_shape, 2);
        viewsWithIds.put(R.id.cv_ll, 3);
        viewsWithIds.put(R.id.ll_state, 4);
        viewsWithIds.put(R.id.tv_state, 5);
        viewsWithIds.put(R.id.tv_reason, 6);
        viewsWithIds.put(R.id.cv_config, 7);
        viewsWithIds.put(R.id.ll_start_time, 8);
        viewsWithIds.put(R.id.tv_city, 9);
        viewsWithIds.put(R.id.ll_station_start, 10);
        viewsWithIds.put(R.id.station_start_buy, 11);
        viewsWithIds.put(R.id.middle_line, 12);
        viewsWithIds.put(R.id.ll_station_end, 13);
        viewsWithIds.put(R.id.station_end_buy, 14);
        viewsWithIds.put(R.id.iv_swap, 15);
        viewsWithIds.put(R.id.bottom_line, 16);
        viewsWithIds.put(R.id.ll_ticket, 17);
        viewsWithIds.put(R.id.tv_start_time, 18);
        viewsWithIds.put(R.id.tv_purchase, 19);
        viewsWithIds.put(R.id.ll_protocol, 20);
        viewsWithIds.put(R.id.tv_ticket_protocol, 21);
        viewsWithIds.put(R.id.tv_my_ticket, 22);
        viewsWithIds.put(R.id.minibus_recommend_group, 23);
        viewsWithIds.put(R.id.rv_minibus, 24);
    }

    public final BaseLinearLayout cvConfigLayout;
    public final LinearLayout protocolLayout;
    public final TextView reasonText;
    public final RecyclerView recyclerView;
    public final View bottomLine;
    public final ZallerexButton tripButton;
    public final ShapeImageView shapeImage;
    public final BaseLinearLayout minibusStartLayout;
    public final ImageView shadowImage;
    public final ImageView swapImage;
    public final LinearLayout timeLayout;
    public final LinearLayout ticketLayout;
    private final LinearLayout mboundView0;
    public final LinearLayout stateLayout;
    public final View middleLine;
    public final BaseLinearLayout minibusRecommendGroup;
    public final TextView cityText;
    public final TextView stationEndBuy;
    public final LinearLayout stationEndLayout;
    public final TextView stationStartBuy;
    public final LinearLayout stationStartLayout;
    public final TextView myTicketText;
    public final TextView startTimeText;
    public final TextView stateText;
    public final TextView ticketProtocolText;
    /**
     * All bits are set until the constructor's invalidateAll replaces them with 0x1.
     */
    private long mDirtyFlags = -1L;

    public MinibusRouteBinding(DataBindingComponent bindingComponent, View root) {
        // Zero observed local fields, which is why onFieldChange has no cases.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 25, includes, viewsWithIds);
        this.bottomLine = (View) bindings[16];
        // Slot 19 is registered under tv_purchase but is cast to ZallerexButton, so that view in the
        // layout has to be a ZallerexButton or the cast throws.
        this.tripButton = (ZallerexButton) bindings[19];
        // Names differ from ids here: slot 7 is cv_config, slot 3 (cv_ll) is minibusStartLayout,
        // slot 8 (ll_start_time) is timeLayout and slot 24 (rv_minibus) is recyclerView.
        this.cvConfigLayout = (BaseLinearLayout) bindings[7];
        this.shapeImage = (ShapeImageView) bindings[2];
        this.minibusStartLayout = (BaseLinearLayout) bindings[3];
        this.shadowImage = (ImageView) bindings[1];
        this.swapImage = (ImageView) bindings[15];
        this.timeLayout = (LinearLayout) bindings[8];
        this.ticketLayout = (LinearLayout) bindings[17];
        this.protocolLayout = (LinearLayout) bindings[20];
        this.stateLayout = (LinearLayout) bindings[4];
        this.mboundView0 = (LinearLayout) bindings[0];
        // The root has no id, so mapBindings finds it by its binding tag, which is cleared here.
        this.mboundView0.setTag(null);
        this.middleLine = (View) bindings[12];
        this.minibusRecommendGroup = (BaseLinearLayout) bindings[23];
        this.recyclerView = (RecyclerView) bindings[24];
        this.stationEndBuy = (TextView) bindings[14];
        this.stationEndLayout = (LinearLayout) bindings[13];
        this.stationStartBuy = (TextView) bindings[11];
        this.stationStartLayout = (LinearLayout) bindings[10];
        this.cityText = (TextView) bindings[9];
        this.myTicketText = (TextView) bindings[22];
        this.reasonText = (TextView) bindings[6];
        this.startTimeText = (TextView) bindings[18];
        this.stateText = (TextView) bindings[5];
        this.ticketProtocolText = (TextView) bindings[21];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // There is only one bit, and it stands for a full rebind.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Returns true from construction until the first executeBindings clears the bit.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        // Any variable id is reported as set, but the value is not stored anywhere.
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No child or observable is registered, so every call returns false.
        switch (localFieldId) {
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // The snapshot is taken and the field cleared in one locked step; no view is changed
            // afterwards.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
}
