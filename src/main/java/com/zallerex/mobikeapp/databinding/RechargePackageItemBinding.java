/*
 * Binds a RechargePresentInfo.PackagesBean to a package item's title and subtitle text views,
 * hiding the subtitle when it is null. setPackages, or setVariable with id 6, stores the bean,
 * marks bit 0x1 and requests a rebind; invalidateAll marks bit 0x2. executeBindings acts when
 * either bit is set. It reads title and subtitle from the bean when the bean is not null, then
 * pushes the text and subtitle visibility to the views.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.databinding.adapters.TextViewBindingAdapter;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.RechargePresentInfo;

public class RechargePackageItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // Only item_rootview has an id entry (slot 3). The frame root, title and subtitle are
        // slots 0, 1 and 2 and have their tags cleared after mapping.
        sViewsWithIds.put(R.id.item_rootview, 3);
    }

    private final FrameLayout frame;
    public final LinearLayout itemRootview;
    /**
     * Stays -1 until the constructor's invalidateAll replaces it with 0x2.
     */
    private long mDirtyFlags = -1;
    private RechargePresentInfo.PackagesBean packages;
    public final TextView subtitle;
    public final TextView title;

    public RechargePackageItemBinding(DataBindingComponent bindingComponent, View root) {
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
        this.itemRootview = (LinearLayout) bindings[3];
        this.frame = (FrameLayout) bindings[0];
        this.frame.setTag(null);
        this.subtitle = (TextView) bindings[2];
        this.subtitle.setTag(null);
        this.title = (TextView) bindings[1];
        this.title.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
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
        // Id 6 is the only variable accepted; any other id leaves packages unchanged and returns
        // false.
        if (6 == variableId) {
            setPackages((RechargePresentInfo.PackagesBean) variable);
        } else {
            variableSet = false;
        }
        return variableSet;
    }

    public void setPackages(RechargePresentInfo.PackagesBean Packages) {
        // A null bean is accepted; the next rebind then writes null text to both views and hides
        // the subtitle.
        this.packages = Packages;
        synchronized (this) {
            mDirtyFlags |= 0x1L;
        }
        // Notifies property 6, the same id setVariable accepts, before scheduling the rebind.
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
        int subTitleVisibility = 0;
        String packagesSubTitle = null;
        String packagesTitle = null;

        // Mask 0x3 covers both a new bean (0x1) and a full refresh (0x2); with neither bit set,
        // the views keep their current values.
        if ((dirtyFlags & 0x3L) != 0) {
            if (Packages != null) {
                // read packages.subTitle
                packagesSubTitle = Packages.getSubTitle();
                // read packages.title
                packagesTitle = Packages.getTitle();
            }

            // Only a null subtitle hides the view; an empty string still gives VISIBLE with empty
            // text. Right after construction, for example, the flags are 0x2 and packages is null,
            // so the subtitle is GONE and both texts are set to null.
            boolean hasSubTitle = packagesSubTitle != null;
            // the subtitle is only shown when there is one
            subTitleVisibility = hasSubTitle ? View.VISIBLE : View.GONE;
        }
        if ((dirtyFlags & 0x3L) != 0) {
            this.subtitle.setVisibility(subTitleVisibility);
            TextViewBindingAdapter.setText(this.subtitle, packagesSubTitle);
            TextViewBindingAdapter.setText(this.title, packagesTitle);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
