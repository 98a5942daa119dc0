/*
 * Holds typed references to the views of a deposit layout (a title, a subtitle and two deposit
 * amount texts inside a LinearLayout) and connects them to the data binding lifecycle. The
 * constructor finds the views through mapBindings using the static id table, then calls
 * invalidateAll, which sets the dirty flag and asks for a rebind. executeBindings later only
 * clears that flag, since nothing in this layout is bound from data.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class DepositBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array that mapBindings returns. Slot 0 is the root, so
     * slots 1 to 4 here plus the root give the count of 5 passed in the constructor.
     */
    private static final SparseIntArray sViewsWithIds;
    public final TextView depositAmount;
    public final TextView depositAmountTitle;
    private final LinearLayout rootLayout;
    /**
     * Starts with every bit set, so the binding reports pending work even before the constructor's
     * invalidateAll replaces the value with 1.
     */
    private long dirtyFlags = -1;
    public final TextView subTitle;
    public final TextView title;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.title, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.deposit_amount, 2);
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.deposit_amount_title, 3);
        sViewsWithIds.put(R.id.sub_title, 4);
    }

    public DepositBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.depositAmount = (TextView) bindings[2];
        this.depositAmountTitle = (TextView) bindings[3];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subTitle = (TextView) bindings[4];
        this.title = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.dirtyFlags = 1;
        }
        requestRebind();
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
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
