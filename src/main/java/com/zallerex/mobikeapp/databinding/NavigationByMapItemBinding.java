/*
 * Resolves the views of an item with a BaseRelativeLayout root, an icon, a content LinearLayout,
 * title and subtitle text views, and a second ImageView named navigationByMap. Each view is looked
 * up once in the constructor through the id-to-slot map and exposed as a public field; the root is
 * the exception. The binding binds no variables, so invalidateAll, hasPendingBindings and
 * executeBindings only set, test and clear one dirty flag.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseRelativeLayout;
import com.zallerex.mobikeapp.R;

public class NavigationByMapItemBinding extends ViewDataBinding {
    private static final ViewDataBinding.IncludedLayouts includedLayouts = null;
    private static final SparseIntArray viewIdMap;
    public final LinearLayout content;
    public final ImageView icon;
    public final ImageView navigationByMap;
    /**
     * Private: the root is reached through getRoot().
     */
    private final BaseRelativeLayout root;
    private long mDirtyFlags = -1;
    public final TextView tvSubtitle;
    public final TextView tvTitle;

    static {
        SparseIntArray sparseIntArray = new SparseIntArray();
        viewIdMap = sparseIntArray;
        sparseIntArray.put(R.id.icon, 1);
        // The ids here come from three R classes. Only the numeric value matters to mapBindings,
        // so an id from another package must still be the one the view carries in this layout, or
        // its slot stays null.
        viewIdMap.put(com.synovia.yi.R.id.content, 2);
        viewIdMap.put(com.zallerex.mobikeapp.passport.R.id.tv_title, 3);
        viewIdMap.put(R.id.tv_subtitle, 4);
        viewIdMap.put(R.id.navigation_by_map, 5);
    }

    public NavigationByMapItemBinding(DataBindingComponent bindingComponent, View view) {
        super(bindingComponent, view, 0);
        // The array has six slots: the root at 0 and the five mapped ids at 1 to 5. Every mapped
        // value must stay below 6.
        Object[] bindings = mapBindings(bindingComponent, view, 6, includedLayouts, viewIdMap);
        this.content = (LinearLayout) bindings[2];
        this.icon = (ImageView) bindings[1];
        this.root = (BaseRelativeLayout) bindings[0];
        // Clears the root's tag once it has been read for slot 0.
        this.root.setTag(null);
        this.navigationByMap = (ImageView) bindings[5];
        this.tvSubtitle = (TextView) bindings[4];
        this.tvTitle = (TextView) bindings[3];
        setRootTag(view);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Any nonzero value marks pending work; 1 is the only bit used.
            this.mDirtyFlags = 1;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (this.mDirtyFlags != 0) {
                return true;
            }
            return false;
        }
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0;
        }
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }
}
