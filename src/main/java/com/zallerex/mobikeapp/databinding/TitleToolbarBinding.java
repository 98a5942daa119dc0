package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.TextView;

/**
 * Binding for a toolbar with a title view; nothing is bound, so it only exposes the two views.
 */
public class TitleToolbarBinding extends ViewDataBinding {
   private static final ViewDataBinding.b sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private long mDirtyFlags;
   public final TextView titleView;
   public final Toolbar toolbar;

   static {
      // A raw id is kept as it stands; it maps to slot 1, the title view.
      sViewsWithIds.put(2131298108, 1);
   }

   public TitleToolbarBinding(android.databinding.f bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      Object[] bindings = a(bindingComponent, root, 2, sIncludes, sViewsWithIds);
      this.titleView = (TextView)bindings[1];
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
