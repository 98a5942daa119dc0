/*
 * Holds direct references to the views of a feedback list item, so callers reach them without
 * looking up each view. The static table assigns six view ids to slots 1 to 6 of the array that
 * mapBindings fills in one pass over the layout, and slot 0 holds the root. The constructor casts
 * each slot to its field. No data variables are bound, so the dirty flag only tracks whether the
 * rebind requested at construction has run.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseLinearLayout;
import com.zallerex.mobikeapp.R;

public class FeedbackItemBinding extends ViewDataBinding {
   /**
    * There are no included layouts, so null is passed to mapBindings for includes.
    */
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public final TextView contactView;
   public final BaseLinearLayout contentCnLayout;
   public final TextView feedbackCnView;
   public final TextView feedbackView;
   public final ImageView iconView;
   private long mDirtyFlags;
   private final BaseLinearLayout rootLayout;
   public final View view_divider;

   static {
      sViewsWithIds.put(R.id.icon, 1);
      sViewsWithIds.put(R.id.feedback, 2);
      // The divider view is slot 3.
      sViewsWithIds.put(R.id.view_divider, 3);
      sViewsWithIds.put(R.id.content_cn, 4);
      sViewsWithIds.put(R.id.feedback_cn, 5);
      sViewsWithIds.put(R.id.contact, 6);
   }

   public FeedbackItemBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Seven slots are the root at 0 plus the six ids above. A slot index here must match the
      // static block, or the casts below pick the wrong view.
      Object[] bindings = mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds);
      this.contactView = (TextView)bindings[6];
      this.contentCnLayout = (BaseLinearLayout)bindings[4];
      this.feedbackView = (TextView)bindings[2];
      this.feedbackCnView = (TextView)bindings[5];
      this.iconView = (ImageView)bindings[1];
      this.view_divider = (View)bindings[3];
      this.rootLayout = (BaseLinearLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         // Clearing the flags is the whole job, since there is nothing to bind. After this,
         // hasPendingBindings reports false.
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
         this.mDirtyFlags = 1L;
      }
      // requestRebind schedules executeBindings, which clears the single bit set here.
      this.requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      // Returns true for every variable id without storing the value.
      return true;
   }
}
