/*
 * Binds a home map screen built from a root LinearLayout, two FrameLayouts and three included
 * layouts, each with its own child binding, plus a toolbar and other views found by id. The
 * constructor maps twelve slots in one pass and registers each child binding with
 * setContainedBinding. invalidateAll, hasPendingBindings, executeBindings and setLifecycleOwner
 * all act on the three children as well, so the whole tree refreshes and reports together.
 * onFieldChange sends a change on local field 0, 1 or 2 to the handler that sets that child's
 * dirty bit.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseImageView;
import com.zallerex.mobikeapp.R;

public class HomeMapBinding2 extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes;
   private static final SparseIntArray sViewsWithIds;
   public final TextView addressText;
   public final LinearLayout addressView;
   public final LinearLayout bottomLayout;
   public final BaseImageView avatarImage;
   private long dirtyFlags;
   public final View dividerView;
   public final FrameLayout contentFrame;
   public final EbikePrizeBinding parkAwardLayout;
   public final NearbyMapBinding mapLayer;
   private final FrameLayout overlayFrame;
   private final LinearLayout rootLayout;
   public final Toolbar toolbar;
   public final QrCodeShareBinding unlockButton;

   static {
      // Each setIncludes call names a parent slot, the included layout's name, the slot its
      // binding lands in and its layout resource. For example, the map layer sits inside the frame
      // at slot 1, and its binding arrives in slot 4.
      sIncludes = new ViewDataBinding.IncludedLayouts(12);
      sIncludes.setIncludes(3, new String[]{"bike_common_park_award_layout"}, new int[]{6}, new int[]{R.layout.bike_common_park_award_layout});
      sIncludes.setIncludes(2, new String[]{"home_unlock_button"}, new int[]{5}, new int[]{R.layout.home_unlock_button});
      sIncludes.setIncludes(1, new String[]{"bike_common_map_layer"}, new int[]{4}, new int[]{R.layout.bike_common_map_layer});
      // Slots 7 to 11 are plain views located by id inside the root; they carry no binding
      // expressions.
      sViewsWithIds = new SparseIntArray();
      sViewsWithIds.put(com.synovia.yi.R.id.toolbar, 7);
      sViewsWithIds.put(R.id.address_view, 8);
      sViewsWithIds.put(R.id.address_text, 9);
      sViewsWithIds.put(2131297372, 10);
      sViewsWithIds.put(2131297401, 11);
   }

   public HomeMapBinding2(android.databinding.DataBindingComponent bindingComponent, View root) {
      // The count of 3 local observable fields gives one field per included binding, matching the
      // three cases in onFieldChange.
      super(bindingComponent, root, 3);
      this.dirtyFlags = -1L;
      Object[] bindings = mapBindings(bindingComponent, root, 12, sIncludes, sViewsWithIds);
      this.addressText = (TextView)bindings[9];
      this.addressView = (LinearLayout)bindings[8];
      this.bottomLayout = (LinearLayout)bindings[2];
      this.bottomLayout.setTag(null);
      this.avatarImage = (BaseImageView)bindings[10];
      this.mapLayer = (NearbyMapBinding)bindings[4];
      // Once registered as contained, the child sends its rebind requests through this binding.
      this.setContainedBinding(this.mapLayer);
      this.dividerView = (View)bindings[11];
      this.rootLayout = (LinearLayout)bindings[0];
      this.rootLayout.setTag(null);
      this.overlayFrame = (FrameLayout)bindings[1];
      this.overlayFrame.setTag(null);
      this.parkAwardLayout = (EbikePrizeBinding)bindings[6];
      this.setContainedBinding(this.parkAwardLayout);
      this.contentFrame = (FrameLayout)bindings[3];
      this.contentFrame.setTag(null);
      this.toolbar = (Toolbar)bindings[7];
      this.unlockButton = (QrCodeShareBinding)bindings[5];
      this.setContainedBinding(this.unlockButton);
      this.setRootTag(root);
      this.invalidateAll();
   }

   // Dirty bits: 1 = unlock button, 2 = park award layout, 4 = map layer.
   private boolean onChangeUnlockButton(QrCodeShareBinding binding, int fieldId) {
      // Only field id 0 marks the child dirty; any other id returns false, and the change is
      // ignored.
      if(fieldId == 0) {
         synchronized(this) {
            this.dirtyFlags |= 1L;
            return true;
         }
      }
      return false;
   }

   private boolean onChangeParkAwardLayout(EbikePrizeBinding binding, int fieldId) {
      if(fieldId == 0) {
         synchronized(this) {
            this.dirtyFlags |= 2L;
            return true;
         }
      }
      return false;
   }

   private boolean onChangeMapLayer(NearbyMapBinding binding, int fieldId) {
      if(fieldId == 0) {
         synchronized(this) {
            this.dirtyFlags |= 4L;
            return true;
         }
      }
      return false;
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         // This binding has no expressions of its own, so it only clears its flags.
         // executeBindingsOn then runs each child's pending bindings.
         this.dirtyFlags = 0L;
      }
      executeBindingsOn(this.mapLayer);
      executeBindingsOn(this.unlockButton);
      executeBindingsOn(this.parkAwardLayout);
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         // Bit 8 lies above the three per-child bits and marks a full refresh rather than one
         // child's change.
         this.dirtyFlags = 8L;
      }
      // The children are invalidated too, so all three rebind on the next pass and not just this
      // parent.
      this.mapLayer.invalidateAll();
      this.unlockButton.invalidateAll();
      this.parkAwardLayout.invalidateAll();
      this.requestRebind();
   }

   @Override
   public boolean hasPendingBindings() {
      // Pending work anywhere in the tree counts. Checks run on this binding's flags first, then
      // on each child in turn, and stop at the first one that has work.
      synchronized(this) {
         if(this.dirtyFlags != 0L) {
            return true;
         }
      }
      if(this.mapLayer.hasPendingBindings()) {
         return true;
      }
      if(this.unlockButton.hasPendingBindings()) {
         return true;
      }
      if(this.parkAwardLayout.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner owner) {
      super.setLifecycleOwner(owner);
      // Each child gets the same owner, so any lifecycle-aware data in the children follows the
      // screen's lifecycle.
      this.mapLayer.setLifecycleOwner(owner);
      this.unlockButton.setLifecycleOwner(owner);
      this.parkAwardLayout.setLifecycleOwner(owner);
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      // The local field id pairs with a child: 0 is the unlock button, 1 the park award layout and
      // 2 the map layer. Each cast relies on that pairing.
      switch(localFieldId) {
         case 0:
            return this.onChangeUnlockButton((QrCodeShareBinding)object, fieldId);
         case 1:
            return this.onChangeParkAwardLayout((EbikePrizeBinding)object, fieldId);
         case 2:
            return this.onChangeMapLayer((NearbyMapBinding)object, fieldId);
         default:
            return false;
      }
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      // Returns true for any id, and nothing is stored.
      return true;
   }
}
