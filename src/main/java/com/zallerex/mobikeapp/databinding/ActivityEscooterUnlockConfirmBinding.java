/*
 * A view binding for the unlock-confirm layout with seven slots: the root, two include frames, the
 * two included bindings and two plain views. It binds no variables or expressions of its own. Its
 * work is to keep one dirty flag and to pass invalidation, pending checks and execution down to
 * the two child bindings.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.zallerex.mobikeapp.R;

/**
 * Binds the e-scooter unlock-confirm screen: the map control layer and the park-area panel, each
 * included under its frame, and the banner frame and bottom layer found by id.
 */
public class ActivityEscooterUnlockConfirmBinding extends ViewDataBinding {
    /**
     * Seven slots, 0 to 6, matching the indexes that the static block and the constructor use.
     */
    private static final IncludedLayouts sIncludes = new IncludedLayouts(7);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final MapControlLayerBinding mapLayer;
    public final EbikePrizeBinding parkAreaSelection;
    public final FrameLayout bannerFrame;
    public final LinearLayout bottomLayer;
    private final LinearLayout rootLayout;
    /**
     * Starts as -1, with all bits dirty, until the first executeBindings sets it to 0.
     */
    private long mDirtyFlags = -1;

    static {
        // The map frame (slot 1) holds the map layer (slot 3), the panel frame (slot 2) the park-area
        // panel (slot 4).
        sIncludes.setIncludes(1, new String[]{"ebike_map_layer"}, new int[]{3}, new int[]{R.layout.ebike_map_layer});
        sIncludes.setIncludes(2, new String[]{"bike_common_park_award_layout"}, new int[]{4}, new int[]{R.layout.bike_common_park_award_layout});
        sViewsWithIds.put(R.id.banner_frame, 5);
        sViewsWithIds.put(R.id.bottom_layer, 6);
    }

    public ActivityEscooterUnlockConfirmBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Fills one array entry per slot from the view tree, so the casts below depend on the slot
        // numbers set in the static block.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        ((View) bindings[1]).setTag(null);
        ((View) bindings[2]).setTag(null);
        this.mapLayer = (MapControlLayerBinding) bindings[3];
        // Registers the included binding as a child of this one.
        setContainedBinding(this.mapLayer);
        this.parkAreaSelection = (EbikePrizeBinding) bindings[4];
        setContainedBinding(this.parkAreaSelection);
        this.bannerFrame = (FrameLayout) bindings[5];
        this.bottomLayer = (LinearLayout) bindings[6];
        // Stores this binding on the root view so it can be found from there.
        setRootTag(root);
        // Schedules the first binding pass at construction.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        // Flag reads and writes share this binding's monitor.
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        this.mapLayer.invalidateAll();
        this.parkAreaSelection.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending also when only a child is.
        return this.mapLayer.hasPendingBindings() || this.parkAreaSelection.hasPendingBindings();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            this.mDirtyFlags = 0;
        }
        executeBindingsOn(this.mapLayer);
        executeBindingsOn(this.parkAreaSelection);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        // Any variable id is accepted, and nothing is stored.
        return true;
    }
}
