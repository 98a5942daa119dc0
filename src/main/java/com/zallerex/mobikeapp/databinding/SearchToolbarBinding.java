package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;

import com.zallerex.mobikeapp.R;

/**
 * Binding for a toolbar holding a search view; nothing is bound, so it only exposes the two views.
 */
public class SearchToolbarBinding extends ViewDataBinding {
   private static final ViewDataBinding.b sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;
   public final SearchView searchView;
   public final Toolbar toolbar;

   static {
      sViewsWithIds.put(R.id.search_view, 1);
   }

   public SearchToolbarBinding(android.databinding.f bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Two slots: the toolbar root at 0 and the search view at 1.
      Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.searchView = (SearchView)bindings[1];
      this.toolbar = (Toolbar)bindings[0];
      this.toolbar.setTag((Object)null);
      this.a(root);
      this.d();
   }

   @Override
   protected void c() {
      // Only clears the flags; the layout has no expressions to apply.
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
         return;
      }
   }

   @Override
   public boolean e() {
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }
         return false;
      }
   }

   @Override
   public void d() {
      synchronized(this) {
         // The single bit 1 is the whole pending state of this layout.
         this.mDirtyFlags = 1L;
      }
      this.g();
   }

   @Override
   protected boolean a(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public boolean a(int variableId, Object value) {
      // No variables are declared, so every id is reported as handled.
      return true;
   }
}
