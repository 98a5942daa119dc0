/*
 * Gives direct access to the views of a card layout and binds no data to them. The views are a
 * root frame, a linear container, a title check box and a subtitle text. The constructor resolves
 * them once through mapBindings into a four-slot array, stores them in final fields and marks the
 * binding dirty; executeBindings only clears that dirty state. Callers work with the public view
 * fields directly.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;

public class CheckCardDescBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps each view id to its slot in the array returned by mapBindings; slot 0 is the root and
     * has no id entry.
     */
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.cb_title, 1);
        sViewsWithIds.put(R.id.tv_subtitle, 2);
        sViewsWithIds.put(R.id.frame_card_desc, 3);
    }

    public final LinearLayout cardDesc;
    public final CheckBox cbTitle;
    public final FrameLayout frameCardDesc;
    /**
     * Starts at -1 so every bit reads as dirty until the constructor's invalidateAll replaces it
     * with 0x1.
     */
    private long mDirtyFlags = -1;
    public final TextView tvSubtitle;

    public CheckCardDescBinding(DataBindingComponent bindingComponent, View root) {
        // The trailing 0 declares no observed local fields, which is why onFieldChange returns
        // false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cbTitle = (CheckBox) bindings[1];
        // The root FrameLayout sits in slot 0, while the view with id frame_card_desc is the
        // LinearLayout in slot 3, so frameCardDesc and cardDesc do not follow their id names.
        this.frameCardDesc = (FrameLayout) bindings[0];
        this.frameCardDesc.setTag(null);
        this.cardDesc = (LinearLayout) bindings[3];
        this.tvSubtitle = (TextView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Overwrites rather than ORs, so any earlier bits are replaced by the single
            // full-refresh bit before a rebind is scheduled.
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
            // Reading and zeroing under one lock means a dirty mark set after this point survives
            // for the next pass.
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
