/*
 * Holds the views of one terms-of-service row: a frame layout with a checkbox, title and subtitle
 * texts, and an indicator image. A TermOfServiceInfo can be passed in through setTermOfService or
 * through setVariable with id 1, but it is only stored. executeBindings reads no field and only
 * clears the dirty flags, so the views show whatever the caller sets on them directly.
 */
package com.zallerex.mobikeapp.passport.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.data.TermOfServiceInfo;
import com.zallerex.mobikeapp.passport.R;

public class TermItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final CheckBox checkBox;
    public final ImageView indicatorView;
    public final LinearLayout frameItem;
    private TermOfServiceInfo termOfService;
    private final LinearLayout rootLayout;
    private long dirtyFlags = -1;
    public final TextView subtitleText;
    public final TextView titleText;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.ll_frame_item, 1);
        sViewsWithIds.put(com.zallerex.mobikeapp.R.id.cb_title, 2);
        sViewsWithIds.put(R.id.tv_title, 3);
        sViewsWithIds.put(R.id.tv_subtitle, 4);
        sViewsWithIds.put(R.id.iv_indicator, 5);
    }

    public TermItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds);
        this.checkBox = (CheckBox) bindings[2];
        this.indicatorView = (ImageView) bindings[5];
        this.frameItem = (LinearLayout) bindings[1];
        this.rootLayout = (LinearLayout) bindings[0];
        this.rootLayout.setTag(null);
        this.subtitleText = (TextView) bindings[4];
        this.titleText = (TextView) bindings[3];
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // A full invalidation sets the flag to 2; hasPendingBindings only tests for non-zero,
            // so the chosen bit makes no difference there.
            this.dirtyFlags = 2;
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
    public boolean setVariable(int variableId, Object variable) {
        // Any id other than 1 returns false, telling the caller this binding has no such variable.
        switch (variableId) {
            case 1:
                setTermOfService((TermOfServiceInfo) variable);
                return true;
        }
        return false;
    }

    public void setTermOfService(TermOfServiceInfo termOfService) {
        // No dirty bit is set and no rebind is requested here, so storing a new item does not by
        // itself change the views.
        this.termOfService = termOfService;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = this.dirtyFlags;
            this.dirtyFlags = 0;
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
