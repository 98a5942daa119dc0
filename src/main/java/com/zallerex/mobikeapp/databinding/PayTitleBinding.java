package com.zallerex.mobikeapp.databinding;

import android.arch.lifecycle.LifecycleOwner;
import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.ui.ZallerexButton;

public class PayTitleBinding extends ViewDataBinding {
    private static final IncludedLayouts sIncludes = new IncludedLayouts(7);
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();
    public final ImageView closeIcon;
    public final TextView contentText;
    private final com.zallerex.mobikeapp.pay.databinding.ToolbarBinding payTopBar;
    public final ZallerexButton okButton;
    private long mDirtyFlags = -1;
    private final LinearLayout rootLayout;
    public final TextView subtitleText;
    public final TextView titleText;

    static {
        // The root at slot 0 includes the "toolbar" layout, whose binding is inflated from
        // R.layout.toolbar and stored in slot 1.
        sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
        sViewsWithIds.put(com.zallerex.mobikeapp.passport.R.id.tv_title, 2);
        sViewsWithIds.put(2131298345, 3);
        sViewsWithIds.put(2131297122, 4);
        sViewsWithIds.put(2131296480, 5);
        sViewsWithIds.put(2131296442, 6);
    }

    public PayTitleBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        // Seven slots: the root at 0, the toolbar include at 1, and the five ids at 2 to 6.
        Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
        this.closeIcon = (ImageView) bindings[4];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.okButton = (ZallerexButton) bindings[5];
        this.subtitleText = (TextView) bindings[3];
        this.titleText = (TextView) bindings[6];
        this.contentText = (TextView) bindings[2];
        payTopBar = (com.zallerex.mobikeapp.pay.databinding.ToolbarBinding) bindings[1];
        // Registers this object as the toolbar binding's container, so the child's rebind requests
        // go through this binding.
        setContainedBinding(payTopBar);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            this.mDirtyFlags = 1;
        }
        // Invalidating the child here, before requestRebind, lets a single pass refresh both
        // bindings.
        this.payTopBar.invalidateAll();
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
        }
        // Pending if this flag is nonzero or the toolbar binding still has work; the child is
        // asked outside the lock.
        if (this.payTopBar.hasPendingBindings()) {
            return true;
        }
        return false;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
        // Runs the toolbar's pending bindings after this object's flag has been cleared.
        executeBindingsOn(this.payTopBar);
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    public void setLifecycleOwner(LifecycleOwner lifecycleOwner) {
        super.setLifecycleOwner(lifecycleOwner);
        // Passes the lifecycle owner down so that anything the toolbar binding observes follows
        // the same lifecycle.
        this.payTopBar.setLifecycleOwner(lifecycleOwner);
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
