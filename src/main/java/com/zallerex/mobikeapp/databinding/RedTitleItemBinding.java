/*
 * Holds references to the icon, title and arrow views of a list row located by id under a
 * BaseLinearLayout root. mapBindings fills four slots in one pass, and the constructor casts each
 * slot to its field. No variables are bound, so the dirty flag only records whether the rebind
 * requested at construction is still pending.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;

public class RedTitleItemBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public final ImageView arrowView;
   public final ImageView iconView;
   private long mDirtyFlags;
   public final BaseLinearLayout rootLayout;
   public final BaseTextView titleView;

   static {
      sViewsWithIds.put(R.id.icon, 1);
      sViewsWithIds.put(R.id.red_title, 2);
      sViewsWithIds.put(R.id.red_rightArrow, 3);
   }

   public RedTitleItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Four slots: the root at 0 and the three ids registered above at 1 to 3.
      Object[] bindings = mapBindings(bindingComponent, root, 4, sIncludes, sViewsWithIds);
      this.iconView = (ImageView)bindings[1];
      this.rootLayout = (BaseLinearLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.arrowView = (ImageView)bindings[3];
      this.titleView = (BaseTextView)bindings[2];
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         // Clearing the flags is all there is to bind, and it makes hasPendingBindings return
         // false afterwards.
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
         // One bit is enough, since any set bit means pending; requestRebind then schedules
         // executeBindings.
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
      // Returns true for every id without keeping the value.
      return true;
   }
}
