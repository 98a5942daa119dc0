/*
 * Binds the number picker layout, with no binding variables: the root LinearLayout fills slot 0
 * and the cancel text, confirm text and NumberPicker are found by id in slots 1 to 3 and exposed
 * as fields. A rebind is requested on construction, and executeBindings only consumes the dirty
 * flag.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.zallerex.mobikeapp.pay.R;

public class NumberPickerBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final TextView cancelText;
    public final TextView confirmText;
    private long dirtyFlags = -1;
    public final NumberPicker numberPicker;
    private final LinearLayout rootLayout;

    static {
        sViewsWithIds.put(R.id.tv_number_picker_cancel, 1);
        sViewsWithIds.put(R.id.tv_number_picker_confirm, 2);
        sViewsWithIds.put(R.id.np_number_picker, 3);
    }

    public NumberPickerBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Four slots: slot 0 for the root plus the three ids; the picker sits in slot 3 although
        // it is declared before the two texts.
        Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.numberPicker = (NumberPicker) bindings[3];
        this.cancelText = (TextView) bindings[1];
        this.confirmText = (TextView) bindings[2];
        setRootTag(root);
        // Sets the single dirty bit so the first pass of the binding framework sees pending work.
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
            // Stays true from construction until executeBindings resets the flag to 0.
            if (this.dirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            // Clearing under the lock keeps hasPendingBindings() consistent with pending state.
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
