/*
 * Binds one recharge package row to a RechargePresentInfo.PackagesBean. setPackagesBean stores the
 * bean, sets dirty bit 1 and requests a rebind. executeBindings then writes the bean's tip into
 * the tip view through TextViewBindingAdapter. The indicator view is located by id only and
 * receives no bound value.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.data.RechargePresentInfo;

public class RechargePresentBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes = null;
   private static final SparseIntArray sViewsWithIds = new SparseIntArray();
   public final TextView indicatorView;
   private long mDirtyFlags;
   private RechargePresentInfo.PackagesBean packagesBean;
   private final RelativeLayout rootLayout;
   public final TextView tipView;

   static {
      sViewsWithIds.put(R.id.iv_indicator, 2);
   }

   public RechargePresentBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      // Three slots: the root at 0, the tip view at 1 through its binding tag, and the indicator
      // at 2 by id.
      Object[] bindings = mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds);
      this.indicatorView = (TextView)bindings[2];
      this.rootLayout = (RelativeLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.tipView = (TextView)bindings[1];
      this.tipView.setTag((Object)null);
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      long dirtyFlags;
      synchronized(this) {
         dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }

      RechargePresentInfo.PackagesBean packagesBean = this.packagesBean;
      String tip = null;
      // Bit 1 (new bean) and bit 2 (invalidateAll) both count. For example, flags of 1 give
      // changed equal to 1, so the tip is read and written.
      long changed = dirtyFlags & 3L;
      // A null bean leaves tip as null, and setText below still runs with that null.
      if(changed != 0L && packagesBean != null) {
         tip = packagesBean.getTip();
      }

      if(changed != 0L) {
         android.databinding.adapters.TextViewBindingAdapter.setText(this.tipView, tip);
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
         // Bit 2 marks a full refresh, which executeBindings treats the same as a new bean.
         this.mDirtyFlags = 2L;
      }
      this.requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      boolean handled = true;
      // 6 is the variable id of the package bean, the same id passed to notifyPropertyChanged. Any
      // other id returns false.
      if(6 == variableId) {
         this.setPackagesBean((RechargePresentInfo.PackagesBean)value);
      } else {
         handled = false;
      }

      return handled;
   }

   public void setPackagesBean(RechargePresentInfo.PackagesBean packagesBean) {
      this.packagesBean = packagesBean;
      synchronized(this) {
         this.mDirtyFlags |= 1L;
      }
      this.notifyPropertyChanged(6);
      super.requestRebind();
   }
}
