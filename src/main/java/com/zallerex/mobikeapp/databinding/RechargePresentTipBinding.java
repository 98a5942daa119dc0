/*
 * Binds the tip text of a RechargePresentInfo.PackagesBean to a single TextView inside a
 * constraint-layout root. setPackages, or setVariable with id 6, stores the bean and sets bit 0x1,
 * and invalidateAll sets 0x2. executeBindings writes the bean's getTip() value to the view
 * whenever either bit is set. A null bean clears the text.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.support.constraint.ConstraintLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

import com.zallerex.mobikeapp.data.RechargePresentInfo;

public class RechargePresentTipBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        // With no id table, both slots, the root (0) and the tip (1), are resolved without ids,
        // and both tags are cleared after mapping.
        sViewsWithIds = null;
    }

    private long mDirtyFlags = -1;
    private RechargePresentInfo.PackagesBean packages;
    private final ConstraintLayout root;
    public final TextView tip;

    public RechargePresentTipBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
        this.tip = (TextView) bindings[1];
        this.tip.setTag(null);
        this.root = (ConstraintLayout) bindings[0];
        this.root.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Replaces the initial -1 with only the full-refresh bit 0x2, leaving 0x1 for bean
            // changes.
            mDirtyFlags = 0x2L;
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
    public boolean setVariable(int variableId, Object variable) {
        boolean variableSet = true;
        // Only id 6 is accepted; other ids return false and change nothing.
        if (6 == variableId) {
            setPackages((RechargePresentInfo.PackagesBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPackages(RechargePresentInfo.PackagesBean Packages) {
        // The bean is stored before the flag is set and the rebind requested, so the pass that
        // follows reads the new value.
        this.packages = Packages;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(6);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        RechargePresentInfo.PackagesBean Packages = packages;
        String packagesTip = null;

        // With a null bean, packagesTip stays null and the tip text is set to null. Right after
        // construction, for example, the flags are 0x2 and there is no bean, so the view gets null
        // text.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Packages != null) {
                // read packages.tip
                packagesTip = Packages.getTip();
            }
        }
        // The view is written only when a new bean or a full refresh set one of the two bits.
        if ((dirtyFlags & 0x3L) != 0) {
            TextViewBindingAdapter.setText(this.tip, packagesTip);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
