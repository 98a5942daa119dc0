/*
 * Binds the message dialog layout, which has no binding variables: the constructor maps a root
 * LinearLayout and seven id'd children, covering the title row, top-right image, message area,
 * content frame and the two buttons, into public fields. Invalidation sets one dirty bit and
 * executeBindings only clears it.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.pay.R;

public class MessageDialogBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Ids map to slots 1 through 7 in the bindings array; slot 0 is the root, which is why
     * mapBindings below is given 8 slots.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final FrameLayout contentFrame;
    private long dirtyFlags = -1;
    public final LinearLayout messageLayout;
    public final BaseTextView negativeButton;
    public final BaseTextView positiveButton;
    private final LinearLayout rootLayout;
    public final BaseTextView titleView;
    public final LinearLayout titleFrame;
    public final ImageView topRightImage;

    static {
        sViewsWithIds.put(R.id.title_frame, 1);
        sViewsWithIds.put(R.id.title, 2);
        sViewsWithIds.put(R.id.top_right, 3);
        sViewsWithIds.put(R.id.message, 4);
        sViewsWithIds.put(R.id.content, 5);
        sViewsWithIds.put(R.id.negative, 6);
        sViewsWithIds.put(R.id.positive, 7);
    }

    public MessageDialogBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Each cast below must match the view type at that slot in the layout; a mismatch fails
        // here with ClassCastException.
        Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
        this.contentFrame = (FrameLayout) bindings[5];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.messageLayout = (LinearLayout) bindings[4];
        this.negativeButton = (BaseTextView) bindings[6];
        this.positiveButton = (BaseTextView) bindings[7];
        this.titleView = (BaseTextView) bindings[2];
        this.titleFrame = (LinearLayout) bindings[1];
        this.topRightImage = (ImageView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Setting rather than OR-ing is enough because 1 is the only bit this binding uses.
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Always false: the constructor registers no observable fields, so there is nothing to
        // react to.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
