/*
 * Binds the payment method screen, which includes the toolbar layout as a child binding: the
 * constructor maps the root, the included ToolbarBinding and four views by id. The toolbar is the
 * single observed field, so its changes set a dirty bit here, and invalidation, pending checks and
 * execution are each passed on to it.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.RecyclerView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.pay.R;

public class PayMethodBinding extends ViewDataBinding {
    /**
     * Sized for the 6 binding slots; the static block records that the toolbar layout is included
     * under the root (index 0) and lands in slot 1.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes = new ViewDataBinding.IncludedLayouts(6);
    private static final SparseIntArray sViewsWithIds;
    public final Button btnBuy;
    private long dirtyFlags = -1;
    private final RelativeLayout rootLayout;
    public final RecyclerView rvPaymentMethodSelect;
    public final ToolbarBinding toolbarBinding;
    public final TextView tvPayTitle;
    public final TextView tvPaymentMethodAmount;

    static {
        sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.tv_pay_title, 2);
        sViewsWithIds.put(R.id.tv_payment_method_amount, 3);
        sViewsWithIds.put(R.id.rv_payment_method_select, 4);
        sViewsWithIds.put(R.id.btn_buy, 5);
    }

    public PayMethodBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        // The 1 reserves one local observable field, index 0, which onFieldChange treats as the
        // toolbar.
        super(bindingComponent, root, 1);
        Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.btnBuy = (Button) bindings[5];
        this.rootLayout = (RelativeLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.rvPaymentMethodSelect = (RecyclerView) bindings[4];
        this.toolbarBinding = (ToolbarBinding) bindings[1];
        this.tvPayTitle = (TextView) bindings[2];
        this.tvPaymentMethodAmount = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Bit value 2 is this binding's own flag and bit value 1 marks a toolbar change; for
            // example invalidateAll gives 2 and a later toolbar change makes it 3.
            this.dirtyFlags = 2;
        }
        this.toolbarBinding.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.dirtyFlags != 0) {
                return true;
            }
        }
        // Checked after releasing this binding's lock, so the child's own lock is never taken
        // while this one is held.
        if (this.toolbarBinding.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return onToolbarChanged((ToolbarBinding) object, fieldId);
            default:
                return false;
        }
    }

    private boolean onToolbarChanged(ToolbarBinding Foo, int fieldId) {
        // Only fieldId 0 sets the toolbar bit; any other id returns false and leaves the flags
        // unchanged.
        if (fieldId == 0) {
            synchronized (this) {
                this.dirtyFlags |= 1;
            }
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        executeBindingsOn(this.toolbarBinding);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
