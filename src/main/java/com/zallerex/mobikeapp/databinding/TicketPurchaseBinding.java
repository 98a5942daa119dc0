/*
 * Holds references to the views of a ticket purchase screen: a root LinearLayout holding an
 * included toolbar layout and eighteen views located by id. The constructor maps twenty slots in
 * one pass and registers the toolbar's binding as a contained child. This binding has no
 * variables, so its lifecycle methods mainly pass work on to the toolbar binding. invalidateAll,
 * hasPendingBindings, executeBindings and setLifecycleOwner each act on the toolbar binding too.
 */
package com.zallerex.mobikeapp.databinding;

import android.databinding.ViewDataBinding;
import android.support.v7.widget.CardView;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallerex.infrastructure.basic.BaseTextView;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.pay.databinding.ToolbarBinding;

public class TicketPurchaseBinding extends ViewDataBinding {
   private static final ViewDataBinding.IncludedLayouts sIncludes;
   private static final SparseIntArray sViewsWithIds;
   public final View blackLine1View;
   public final View blackLineView;
   public final TextView busFaqView;
   public final LinearLayout layoutLine;
   public final LinearLayout priceDetailLayout;
   public final LinearLayout priceOverallLayout;
   public final TextView lineNumberEndView;
   public final TextView lineNumberStartView;
   private final ToolbarBinding mboundView1;
   private long mDirtyFlags;
   private final LinearLayout rootLayout;
   public final Button payButton;
   public final TextView priceDetailView;
   public final TextView stationEndView;
   public final ImageView stationIconView;
   public final TextView stationStartView;
   public final TextView ticketDiscountsView;
   public final BaseTextView ticketPriceUnitView;
   public final TextView ticketPriceView;
   public final CardView ticketPurchaseCard;
   public final TextView ticketStatusView;

   static {
      // Twenty slots: the root at 0, the included toolbar's binding at 1, and the id-mapped views
      // at 2 to 19. setIncludes places the toolbar layout inside slot 0 and its binding in slot 1.
      sIncludes = new ViewDataBinding.IncludedLayouts(20);
      sIncludes.setIncludes(0, new String[]{"toolbar"}, new int[]{1}, new int[]{R.layout.toolbar});
      sViewsWithIds = new SparseIntArray();
      // Each id below names a single view, and its number is the index the constructor reads back.
      sViewsWithIds.put(R.id.ticket_purchase_line, 2);
      sViewsWithIds.put(R.id.layout_line, 3);
      sViewsWithIds.put(R.id.station_start, 4);
      sViewsWithIds.put(R.id.line_number_start, 5);
      sViewsWithIds.put(R.id.station_icon, 6);
      sViewsWithIds.put(R.id.station_end, 7);
      sViewsWithIds.put(R.id.line_number_end, 8);
      sViewsWithIds.put(R.id.black_line, 9);
      sViewsWithIds.put(R.id.layout_price_overall, 10);
      sViewsWithIds.put(R.id.ticket_price, 11);
      sViewsWithIds.put(R.id.ticket_price_unit, 12);
      sViewsWithIds.put(R.id.ticket_discounts, 13);
      sViewsWithIds.put(R.id.ticket_status, 14);
      sViewsWithIds.put(R.id.black_line1, 15);
      sViewsWithIds.put(R.id.layout_price_detail, 16);
      sViewsWithIds.put(R.id.price_detail, 17);
      sViewsWithIds.put(R.id.bus_faq, 18);
      sViewsWithIds.put(R.id.pay, 19);
   }

   public TicketPurchaseBinding(android.databinding.DataBindingComponent bindingComponent, View root) {
      // There are no observable fields, so onFieldChange never has a change to route.
      super(bindingComponent, root, 0);
      this.mDirtyFlags = -1L;
      Object[] bindings = mapBindings(bindingComponent, root, 20, sIncludes, sViewsWithIds);
      this.blackLineView = (View)bindings[9];
      this.blackLine1View = (View)bindings[15];
      this.busFaqView = (TextView)bindings[18];
      this.layoutLine = (LinearLayout)bindings[3];
      this.priceDetailLayout = (LinearLayout)bindings[16];
      this.priceOverallLayout = (LinearLayout)bindings[10];
      this.lineNumberEndView = (TextView)bindings[8];
      this.lineNumberStartView = (TextView)bindings[5];
      // The included toolbar arrives as a ToolbarBinding rather than a View. Registering it makes
      // its rebind requests go through this binding.
      this.mboundView1 = (ToolbarBinding)bindings[1];
      this.setContainedBinding(this.mboundView1);
      this.rootLayout = (LinearLayout)bindings[0];
      this.rootLayout.setTag((Object)null);
      this.payButton = (Button)bindings[19];
      this.priceDetailView = (TextView)bindings[17];
      this.stationEndView = (TextView)bindings[7];
      this.stationIconView = (ImageView)bindings[6];
      this.stationStartView = (TextView)bindings[4];
      this.ticketDiscountsView = (TextView)bindings[13];
      // Slot 11 is registered for the price id and slot 12 for the unit id, and these fields take
      // them in that order.
      this.ticketPriceUnitView = (BaseTextView)bindings[12];
      this.ticketPriceView = (TextView)bindings[11];
      this.ticketPurchaseCard = (CardView)bindings[2];
      this.ticketStatusView = (TextView)bindings[14];
      this.setRootTag(root);
      this.invalidateAll();
   }

   @Override
   protected void executeBindings() {
      synchronized(this) {
         long dirtyFlags = this.mDirtyFlags;
         this.mDirtyFlags = 0L;
      }
      // Only the toolbar has bindings to run; this binding's own flags are just cleared.
      executeBindingsOn(this.mboundView1);
   }

   @Override
   public boolean hasPendingBindings() {
      synchronized(this) {
         if(this.mDirtyFlags != 0L) {
            return true;
         }
      }
      // Pending work in the toolbar counts as pending here, so one check covers the whole screen.
      if(this.mboundView1.hasPendingBindings()) {
         return true;
      }
      return false;
   }

   @Override
   public void invalidateAll() {
      synchronized(this) {
         this.mDirtyFlags = 1L;
      }
      // The toolbar is invalidated along with the parent, so both refresh on the next pass.
      this.mboundView1.invalidateAll();
      this.requestRebind();
   }

   @Override
   protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
      return false;
   }

   @Override
   public void setLifecycleOwner(android.arch.lifecycle.LifecycleOwner owner) {
      super.setLifecycleOwner(owner);
      // The toolbar binding gets the same lifecycle owner as this binding.
      this.mboundView1.setLifecycleOwner(owner);
   }

   @Override
   public boolean setVariable(int variableId, Object value) {
      // Returns true for any id without storing anything.
      return true;
   }
}
