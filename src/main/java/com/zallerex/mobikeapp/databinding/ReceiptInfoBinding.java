/*
 * Maps a receipt form into fields that a caller reads or writes directly. The form has a title,
 * four text input layouts (email, name, address and tax), each with its EditText, and an included
 * toolbar. There are no variables or expressions, so this binding's own work is keeping the
 * toolbar in step by forwarding invalidation, pending checks, the lifecycle owner and each rebind
 * to it. One observed field slot is handled as the toolbar: a change on it with field id 0 sets
 * bit 0x1, and invalidateAll sets bit 0x2.
 */
package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

public class ReceiptInfoBinding extends ViewDataBinding {

    private static final ViewDataBinding.IncludedLayouts sIncludes;

    private static final android.util.SparseIntArray sViewsWithIds;

    static {
        // There are twelve slots: 0 is the root frame, 1 the constraint layout, 2 the included
        // toolbar, and 3 to 11 the title plus the four input layouts and their EditTexts.
        sIncludes = new android.databinding.ViewDataBinding.IncludedLayouts(12);
        // The toolbar is included inside slot 1, the constraint layout, not inside the root frame.
        sIncludes.setIncludes(1,
                new String[]{"toolbar"},
                new int[]{2},
                new int[]{com.zallerex.mobikeapp.R.layout.toolbar});
        sViewsWithIds = new android.util.SparseIntArray();
        // Each id goes to a fixed slot that the constructor casts below; changing one side without
        // the other puts a view in the wrong field or fails the cast.
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_receipt_title, 3);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.til_receipt_email, 4);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_receipt_input_email, 5);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.til_receipt_name, 6);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_receipt_input_name, 7);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.til_receipt_address, 8);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_receipt_input_address, 9);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.til_receipt_tax, 10);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.et_receipt_input_tax, 11);
    }
    // views
    @NonNull
    public final android.widget.EditText addressInput;
    @NonNull
    public final android.widget.EditText emailInput;
    @NonNull
    public final android.widget.EditText nameInput;
    @NonNull
    public final android.widget.EditText taxInput;

    public ReceiptInfoBinding(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Passing 1 reserves one observable field slot, which onFieldChange reads as the toolbar.
        super(bindingComponent, root, 1);
        final Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
        this.addressInput = (android.widget.EditText) bindings[9];
        this.emailInput = (android.widget.EditText) bindings[5];
        this.nameInput = (android.widget.EditText) bindings[7];
        this.taxInput = (android.widget.EditText) bindings[11];
        this.rootFrame = (android.widget.FrameLayout) bindings[0];
        // The two container views have no id entry; their layout tags are cleared once mapped.
        this.rootFrame.setTag(null);
        this.constraintRoot = (android.support.constraint.ConstraintLayout) bindings[1];
        this.constraintRoot.setTag(null);
        this.addressLayout = (android.support.design.widget.TextInputLayout) bindings[8];
        this.emailLayout = (android.support.design.widget.TextInputLayout) bindings[4];
        this.nameLayout = (android.support.design.widget.TextInputLayout) bindings[6];
        this.taxLayout = (android.support.design.widget.TextInputLayout) bindings[10];
        this.toolbar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[2];
        // Linking the toolbar as a contained binding makes it rebind within this binding's passes.
        setContainedBinding(this.toolbar);
        this.titleText = (android.widget.TextView) bindings[3];
        setRootTag(root);
        // This runs last so the toolbar field is set before invalidateAll forwards to it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x2 stands for a full invalidation; 0x1 is set only by onChangeToolbar.
                dirtyFlags = 0x2L;
        }
        toolbar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (dirtyFlags != 0) {
                return true;
            }
        }
        // The toolbar is consulted only when this binding's own flags are clear.
        if (toolbar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            // With no variables declared, nothing is stored and every id reports true.
            return variableSet;
    }

    @Override
    public void setLifecycleOwner(@Nullable LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // The owner is forwarded so the toolbar's observations follow the same lifecycle.
        toolbar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                // Local field 0 is treated as the toolbar binding. Other slots return false and
                // request nothing.
                return onChangeToolbar((com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) object, fieldId);
        }
        return false;
    }
    private boolean onChangeToolbar(com.zallerex.mobikeapp.pay.databinding.ToolbarBinding Toolbar, int fieldId) {
        switch (fieldId) {
            // Field id 0 sets bit 0x1 and returns true; other ids are ignored. For example, flags
            // of 0x2 become 0x3 until the next pass clears them.
            case 0: {
                synchronized(this) {
                        dirtyFlags |= 0x1L;
                }
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
        // The snapshot is unused since no view here depends on bound data; only the toolbar's
        // pending work runs.
        executeBindingsOn(toolbar);
    }
    // dirty flag
    private  long dirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): toolbar
        flag 1 (0x2L): null
    flag mapping end*/
    @NonNull
    private final android.widget.FrameLayout rootFrame;
    @NonNull
    private final android.support.constraint.ConstraintLayout constraintRoot;
    @NonNull
    public final android.support.design.widget.TextInputLayout addressLayout;
    @NonNull
    public final android.support.design.widget.TextInputLayout emailLayout;
    @NonNull
    public final android.support.design.widget.TextInputLayout nameLayout;
    @NonNull
    public final android.support.design.widget.TextInputLayout taxLayout;
    @NonNull
    public final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding toolbar;
    @NonNull
    public final android.widget.TextView titleText;
}
