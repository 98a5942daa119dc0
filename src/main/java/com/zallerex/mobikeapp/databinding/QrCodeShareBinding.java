/*
 * Exposes the views of a share layout without binding any data. The views are two image views, a
 * QR code image view and a text view inside a frame root. The constructor resolves five slots with
 * the root in slot 0, clears the root's tag and marks a full refresh. executeBindings only resets
 * that mark, so the images and text are set by callers through the public fields.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.zallerex.infrastructure.basic.BaseFrameLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class QrCodeShareBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.iv_atmosphere, 1);
        sViewsWithIds.put(R.id.iv_background, 2);
        sViewsWithIds.put(R.id.qrcode, 3);
        // Slot 4 is keyed by an id from com.evaluate.R, the only entry here not taken from this
        // module's R.
        sViewsWithIds.put(com.evaluate.R.id.text, 4);
    }

    public final ImageView ivAtmosphere;
    public final ImageView ivBackground;
    /**
     * The view with id qrcode, from slot 3, is stored under the name ivQrcode.
     */
    public final ImageView ivQrcode;
    private long mDirtyFlags = -1;
    public final BaseFrameLayout root;
    public final BaseTextView text;

    public QrCodeShareBinding(DataBindingComponent bindingComponent, View root) {
        // 0 observed local fields, matching the onFieldChange that returns false.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds);
        this.ivAtmosphere = (ImageView) bindings[1];
        this.ivQrcode = (ImageView) bindings[3];
        this.root = (BaseFrameLayout) bindings[0];
        this.root.setTag(null);
        this.text = (BaseTextView) bindings[4];
        this.ivBackground = (ImageView) bindings[2];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // One dirty bit, 0x1, means a full refresh; it replaces the initial -1 when the
            // constructor runs.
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
            // Flags are copied and cleared together under the lock so a concurrent invalidate is
            // kept for the next pass.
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
