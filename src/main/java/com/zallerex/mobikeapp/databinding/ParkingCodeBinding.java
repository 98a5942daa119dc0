package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.synovia.yi.R;

public class ParkingCodeBinding extends ViewDataBinding {
    /**
     * No included layouts, so mapBindings uses only the id table.
     */
    private static final IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final Button completeButton;
    public final EditText parkingCodeInput;
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final Toolbar toolbar;

    static {
        sViewsWithIds.put(R.id.toolbar, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_parking_code, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.bt_complete, 3);
    }

    public ParkingCodeBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: the root at 0 and the three ids at 1 to 3; an id absent from the layout
        // leaves its field null.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.completeButton = (Button) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        // Clears the binding tag on the root that mapBindings used to locate it.
        this.rootLayout.setTag(null);
        this.toolbar = (Toolbar) bindings[1];
        this.parkingCodeInput = (EditText) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Sets 1 so that hasPendingBindings reports work until the scheduled executeBindings
            // resets the flag to 0.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Reads and clears the flag under the same lock that invalidateAll uses, so an
            // invalidation cannot be half-applied.
            long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
