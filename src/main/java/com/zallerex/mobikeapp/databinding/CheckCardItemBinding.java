/*
 * Exposes the views of a card item and binds no data to them: a root frame, a linear container, a
 * title check box and a subtitle text. Four slots are resolved once in the constructor and kept in
 * final fields. The constructor then marks a full refresh, and executeBindings only resets that
 * mark, so all view updates are made by callers through the public fields.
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

public class CheckCardItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    /**
     * Maps view ids to slot numbers for mapBindings; the root in slot 0 is found without an id
     * entry.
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
     * -1 marks everything dirty until invalidateAll in the constructor sets it to 0x1.
     */
    private long mDirtyFlags = -1;
    public final TextView tvSubtitle;

    public CheckCardItemBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed local fields, so onFieldChange has nothing to handle and returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.cbTitle = (CheckBox) bindings[1];
        // Slot 0 is the root FrameLayout; the LinearLayout with id frame_card_desc is slot 3 and
        // goes into cardDesc, not frameCardDesc.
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
            // Plain assignment discards any other bits, leaving only the full-refresh bit before
            // the rebind request.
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
            // Copying and clearing under the lock keeps an invalidate that arrives later from
            // being lost.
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
