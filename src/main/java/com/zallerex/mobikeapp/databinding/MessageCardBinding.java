/*
 * Binds a text message card to a MessageViewModel. setMessageViewModel stores the model, sets
 * dirty bit 1 and requests a rebind. executeBindings then reads the model's item and red-dot flag
 * and passes each value to MessageBindingAdapter, which fills the arrow, start date, content,
 * title and end date. Bit 2, set by invalidateAll, forces the same refresh without a new model.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.message.presentation.MessageViewModel;
import com.zallerex.mobikeapp.message.ui.MessageBindingAdapter;
import com.zallerex.modeladx.http.MessageItem;

public class MessageCardBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   private final CardView cardView;
   public final TextView contentView;
   public final TextView endTimeView;
   public final ImageView imageView;
   public final TextView startTimeView;
   public final TextView titleView;
   public final RelativeLayout topLayout;
   public final View view_line;
   private MessageViewModel messageViewModel;
   private long mDirtyFlags;

   static {
      // Only the top layout and the divider line are located by id. Slots 1 to 5 are the views
      // that take bound values.
      sViewsWithIds.put(R.id.layout_msg_top, 6);
      sViewsWithIds.put(R.id.view_line, 7);
   }

   public MessageCardBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      Object[] bindings = mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds);
      this.imageView = (ImageView)bindings[4];
      this.imageView.setTag((Object)null);
      this.topLayout = (RelativeLayout)bindings[6];
      this.cardView = (CardView)bindings[0];
      this.cardView.setTag((Object)null);
      this.startTimeView = (TextView)bindings[3];
      this.startTimeView.setTag((Object)null);
      this.contentView = (TextView)bindings[5];
      this.contentView.setTag((Object)null);
      this.titleView = (TextView)bindings[1];
      this.titleView.setTag((Object)null);
      this.endTimeView = (TextView)bindings[2];
      this.endTimeView.setTag((Object)null);
      this.view_line = (View)bindings[7];
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         // The flags are copied and zeroed under the lock, so a change made during binding sets
         // them again and is not lost.
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      MessageViewModel viewModel = this.messageViewModel;
      boolean isRead = false;
      // Masking with 3 keeps bits 1 and 2. For example, after invalidateAll the flags are 2, so
      // changed is 2 and all five adapter calls run.
      long changed = dirtyFlags & 3L;
      String link = null;
      long endTime;
      long startTime;
      String content;
      String title;
      // The labelled block assigns every local on each path: a non-null item fills them and breaks
      // out, and every other path falls through to the defaults.
      readItem: {
         if(changed != 0L) {
            MessageItem item;
            if(viewModel != null) {
               isRead = viewModel.getShowRedDot();
               item = viewModel.getData();
            } else {
               item = null;
            }

            if(item != null) {
               title = item.title;
               endTime = item.endTime;
               link = item.link;
               startTime = item.startTime;
               content = item.content;
               break readItem;
            }
         }
         // With no view model, no item, or no change, both texts become null and both times 0.
         // isRead stays false and link stays null.
         title = null;
         content = null;
         endTime = 0L;
         startTime = 0L;
      }

      // All five views are written together whenever either bit is set; no view is updated on its
      // own.
      if(changed != 0L) {
         MessageBindingAdapter.bindArrowVisibility(this.imageView, link);
         MessageBindingAdapter.bindDate(this.startTimeView, Long.valueOf(startTime));
         MessageBindingAdapter.bindText(this.contentView, content);
         MessageBindingAdapter.bindTitle(this.titleView, title, Boolean.valueOf(isRead));
         MessageBindingAdapter.bindOutDate(this.endTimeView, Long.valueOf(endTime));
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
         this.mDirtyFlags = 2L;
      }
      this.requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   public void setMessageViewModel(MessageViewModel messageViewModel) {
      this.messageViewModel = messageViewModel;
      synchronized(this) {
         this.mDirtyFlags |= 1L;
      }
      // 5 is the variable id for the view model, the same id that setVariable accepts.
      this.notifyPropertyChanged(5);
      super.requestRebind();
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      boolean handled;
      // Any other id returns false and leaves the value unused.
      if(5 == variableId) {
         handled = true;
         this.setMessageViewModel((MessageViewModel)value);
      } else {
         handled = false;
      }

      return handled;
   }
}
