/*
 * Holds typed references to the drawer layout's views: toolbar pieces, a tab strip with two fade
 * images, a message icon, a map group view, a view pager and an API host label. There are no bound
 * variables or included layouts. The static block assigns twelve view ids to slots 1 to 12, and
 * the constructor casts each slot to the field type, taking the root in slot 0 as the
 * DrawerLayout. A single dirty bit under the instance lock tracks whether a rebind pass is owed.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.v4.widget.DrawerLayout;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.TabLayout;
import com.zallerex.mobikeapp.R;
import com.zallerex.view.NoScrollViewPager;
import com.zallerex.mobikeapp.mocar.widget.InterceptorFrameLayout;
import com.zallerex.mobikeapp.ui.MapGroupView;

public class MainDrawerBinding extends ViewDataBinding {
    /**
     * Null because no other binding layout is included here.
     */
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    private static final SparseIntArray sViewsWithIds;
    public final TextView apiHostText;
    public final DrawerLayout drawerLayout;
    public final ImageView homeButton;
    public final LinearLayout linearToolbar;
    public final ImageView logo;
    public final MapGroupView mapGroupView;
    /**
     * Pending-work bits, touched only under synchronized(this); only bit 1 is used after
     * construction.
     */
    private long mDirtyFlags;
    public final ImageView messages;
    public final LinearLayout toolbarContainer;
    public final InterceptorFrameLayout toolbarParent;
    public final TabLayout tabLayout;
    public final ImageView tabLayoutFadeLeft;
    public final ImageView tabLayoutFadeRight;
    public final NoScrollViewPager viewPager;
    
    static {
        sIncludes = null;
        (sViewsWithIds = new SparseIntArray()).put(R.id.drawer_layout, 1);
        MainDrawerBinding.sViewsWithIds.put(R.id.toobarParent, 2);
        MainDrawerBinding.sViewsWithIds.put(R.id.linear_toolbar, 3);
        MainDrawerBinding.sViewsWithIds.put(R.id.home, 4);
        MainDrawerBinding.sViewsWithIds.put(R.id.logo, 5);
        MainDrawerBinding.sViewsWithIds.put(R.id.tab_layout, 6);
        MainDrawerBinding.sViewsWithIds.put(R.id.tab_layout_fade_left, 7);
        MainDrawerBinding.sViewsWithIds.put(R.id.tab_layout_fade_right, 8);
        MainDrawerBinding.sViewsWithIds.put(R.id.messages, 9);
        MainDrawerBinding.sViewsWithIds.put(R.id.map_layout, 10);
        MainDrawerBinding.sViewsWithIds.put(com.synovia.yi.R.id.view_pager, 11);
        MainDrawerBinding.sViewsWithIds.put(R.id.tv_api_host, 12);
    }
    
    public MainDrawerBinding(final DataBindingComponent bindingComponent, final View view) {
        super(bindingComponent, view, 0);
        this.mDirtyFlags = -1L;
        // Length 13: the root at slot 0 plus twelve ids.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, view, 13, MainDrawerBinding.sIncludes, MainDrawerBinding.sViewsWithIds);
        // This slot is the root itself, not an id lookup, so the layout's top element must be a
        // DrawerLayout or the cast throws ClassCastException.
        this.drawerLayout = (DrawerLayout)bindings[0];
        this.drawerLayout.setTag(null);
        this.homeButton = (ImageView)bindings[4];
        this.linearToolbar = (LinearLayout)bindings[3];
        this.logo = (ImageView)bindings[5];
        this.mapGroupView = (MapGroupView)bindings[10];
        this.messages = (ImageView)bindings[9];
        // Slot 1 holds the view registered under R.id.drawer_layout in the static table, cast to
        // LinearLayout.
        this.toolbarContainer = (LinearLayout)bindings[1];
        this.tabLayout = (TabLayout)bindings[6];
        this.tabLayoutFadeLeft = (ImageView)bindings[7];
        this.tabLayoutFadeRight = (ImageView)bindings[8];
        // Slot 2 holds the view with id toobarParent, which must be an InterceptorFrameLayout in
        // the layout.
        this.toolbarParent = (InterceptorFrameLayout)bindings[2];
        this.apiHostText = (TextView)bindings[12];
        // Slot 11 holds the view registered under the view_pager id, which must be a
        // NoScrollViewPager.
        this.viewPager = (NoScrollViewPager)bindings[11];
        this.setRootTag(view);
        // Leaves the binding dirty so the first pending pass runs.
        this.invalidateAll();
    }
    
    @Override
    public void invalidateAll() {
        synchronized (this) {
            // Assigns the single bit this binding uses; there are no child bindings to invalidate.
            this.mDirtyFlags = 1L;
        }
        this.requestRebind();
    }
    
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            // Nonzero means invalidateAll ran and executeBindings has not yet cleared it.
            if (this.mDirtyFlags != 0L) {
                return true;
            }
            return false;
        }
    }
    
    @Override
    protected boolean onFieldChange(final int localFieldId, final Object object, final int fieldId) {
        return false;
    }
    
    @Override
    public boolean setVariable(final int variableId, final Object value) {
        return true;
    }
    
    @Override
    protected void executeBindings() {
        synchronized (this) {
            // Clears the bit under the lock so that a later invalidateAll re-marks the binding.
            final long mDirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }
}
