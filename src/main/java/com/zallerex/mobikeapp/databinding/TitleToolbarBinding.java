/*
 * Holds references to a Toolbar root and its title TextView, filled by one mapBindings pass over
 * two slots. No variables are bound, so the dirty flag only records whether the rebind requested
 * at construction has run.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

public class TitleToolbarBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;
   public final TextView titleView;
   public final Toolbar toolbar;

   static {
      // The title view is slot 1.
      sViewsWithIds.put(com.zallerex.mobikeapp.R.id.tv_title, 1);
   }

   public TitleToolbarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Two slots: the toolbar root at 0 and the title at 1.
      Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.titleView = (TextView)bindings[1];
      this.toolbar = (Toolbar)bindings[0];
      this.toolbar.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         // Zeroing the flags is the entire binding pass, after which hasPendingBindings returns
         // false.
         this.mDirtyFlags = 0L;
         return;
      }
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }
         return false;
      }
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         // A single set bit marks the binding pending; requestRebind then schedules
         // executeBindings to clear it.
         this.mDirtyFlags = 1L;
      }
      this.requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      // Returns true for every id and keeps no value.
      return true;
   }
}
