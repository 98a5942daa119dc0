/*
 * Holds references to the map control layer layout: a root frame, an inner control frame, a
 * floating search-parking text, a pin loading view and a debug view. There are no includes,
 * variables or observed fields. The dirty flags only record whether the scheduled rebind has run,
 * and executeBindings has no expressions to evaluate.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;

import com.zallerex.infrastructure.animation.PinLoadingParent;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class MapControlLayerBinding extends ViewDataBinding {
    private static final IncludedLayouts includes = null;
    /**
     * Slots 1 to 4 come from resource ids; slot 0 is the tagged root.
     */
    private static final SparseIntArray sparseIds = new SparseIntArray();
    public final View debugViewportTop;
    public final FrameLayout mapControlLayer;
    public final FrameLayout rootFrame;
    public final PinLoadingParent pinLoadingParent;
    public final BaseTextView searchParkingFloat;
    private long dirtyFlags = -1L;

    static {
        sparseIds.put(R.id.map_control_layer, 1);
        sparseIds.put(R.id.search_parking_float, 2);
        // Slot 3 is keyed by a raw resource id value, and that slot becomes pinLoadingParent.
        sparseIds.put(2131297668, 3);
        sparseIds.put(R.id.debug_viewport_top, 4);
    }

    public MapControlLayerBinding(DataBindingComponent bindingComponent, View view) {
        // No observed local fields, so onFieldChange always returns false.
        super(bindingComponent, view, 0);
        Object[] bindings = mapBindings(bindingComponent, view, 5, includes, sparseIds);
        this.debugViewportTop = (View) bindings[4];
        this.mapControlLayer = (FrameLayout) bindings[1];
        this.rootFrame = (FrameLayout) bindings[0];
        // Clears the binding tag read during mapping.
        this.rootFrame.setTag(null);
        this.pinLoadingParent = (PinLoadingParent) bindings[3];
        this.searchParkingFloat = (BaseTextView) bindings[2];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirty = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit 1 stands for a full rebind; executeBindings just clears it.
            this.dirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object value) {
        return true;
    }
}
