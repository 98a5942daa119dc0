/*
 * Holds references to a Toolbar root and the SearchView inside it, found in one mapBindings pass
 * over two slots. No variables are bound, so the dirty flag only tracks the rebind requested at
 * construction.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.mobikeapp.R;

public class SearchToolbarBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;
   public final SearchView searchView;
   public final Toolbar toolbar;

   static {
      sViewsWithIds.put(R.id.search_view, 1);
   }

   public SearchToolbarBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Slot 0 is the toolbar root and slot 1 the search view registered by id above.
      Object[] bindings = mapBindings(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.searchView = (SearchView)bindings[1];
      this.toolbar = (Toolbar)bindings[0];
      this.toolbar.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         // With nothing to bind, zeroing the flags completes the pass, and hasPendingBindings
         // turns false.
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
         // Setting one bit marks the binding pending until executeBindings runs.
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
      // Accepts any variable id and returns true, storing nothing.
      return true;
   }
}
