/*
 * Binds the loading page layout, which has no binding variables: the constructor finds the root
 * LoadingPageView and two children by id, and the dirty flag only records that a rebind is
 * pending, since executeBindings writes nothing to the views.
 */
package com.zallerex.mobikeapp.pay.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.mobikeapp.pay.R;
import com.zallerex.mobikeapp.widget.LoadingPageView;

public class LoadingPageBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    /**
     * Maps each child view id to its slot in the bindings array; slot 0 is reserved for the root.
     */
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    private long dirtyFlags = -1;
    public final ImageView loadingPageImage;
    private final LoadingPageView loadingPageView;
    public final TextView loadingText;

    static {
        sViewsWithIds.put(R.id.loading_page_img, 1);
        sViewsWithIds.put(R.id.loading_text, 2);
    }

    public LoadingPageBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Walks the inflated tree into a 3-slot array: the root fills slot 0 and the two ids fill
        // slots 1 and 2, matching the casts below.
        Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
        this.loadingPageImage = (ImageView) bindings[1];
        this.loadingText = (TextView) bindings[2];
        this.loadingPageView = (LoadingPageView) bindings[0];
        this.loadingPageView.setTag(null);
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
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Reading and clearing under the lock that invalidateAll also takes means an
            // invalidate either lands before the clear and is consumed, or after it and stays
            // pending.
            long dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }
}
