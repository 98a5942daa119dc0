/*
 * Gives direct access to a notification row's text and action views inside a linear root and binds
 * no data. The ids come from the push module's R class. The constructor fills three slots, clears
 * the root's tag and marks a full refresh, which executeBindings only clears.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.push.R;

public class NotificationActionBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Slot 1 is the plain TextView and slot 2 the BaseTextView action; slot 0, the root, has
        // no id entry.
        sViewsWithIds.put(R.id.text, 1);
        sViewsWithIds.put(R.id.action, 2);
    }

    public final BaseTextView action;
    private long mDirtyFlags = -1;
    public final LinearLayout root;
    public final TextView text;

    public NotificationActionBinding(DataBindingComponent bindingComponent, View root) {
        // No observed local fields, so onFieldChange has nothing to react to and returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.action = (BaseTextView) bindings[2];
        this.root = (LinearLayout) bindings[0];
        this.root.setTag(null);
        this.text = (TextView) bindings[1];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // The single bit 0x1 stands for a full refresh; hasPendingBindings reports true until
            // executeBindings resets it.
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            // Reading and zeroing in one locked block keeps a later invalidate from being wiped by
            // this pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
