/*
 * Binds a PaymentChannelBottomBaseActivity's view fields to views found by id in a source view,
 * and sends taps on the pay button to its onClickPay. The constructor fills the target's fields
 * and sets the click listener. unbind clears those fields and removes the listener, and it may run
 * only once.
 */
package com.zallerex.mobikeapp.activity.login;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.LoadingToastView;

public class PaymentChannelBottomBaseActivity_ViewBinding implements Unbinder {
  private PaymentChannelBottomBaseActivity target;

  /**
   * Kept only so that unbind can remove the click listener set on the pay button.
   */
  private View viewPayBtn;

  public PaymentChannelBottomBaseActivity_ViewBinding(final PaymentChannelBottomBaseActivity target, View source) {
    this.target = target;

    View view;
    // Each required lookup throws if the id is missing from source or the view has the wrong type.
    // The description string names the field in that error.
    target.mRecycerView = Utils.findRequiredViewAsType(source, R.id.pay_approach_list, "field 'mRecycerView'", RecyclerView.class);
    view = Utils.findRequiredView(source, R.id.pay_btn, "field 'mPayBtn' and method 'onClickPay'");
    target.mPayBtn = Utils.castView(view, R.id.pay_btn, "field 'mPayBtn'", Button.class);
    viewPayBtn = view;
    // The debouncing listener keeps rapid repeated taps from each calling onClickPay.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClickPay();
      }
    });
    target.mLoadingToastView = Utils.findRequiredViewAsType(source, com.synovia.yi.R.id.loading_toast_view, "field 'mLoadingToastView'", LoadingToastView.class);
    target.depositAmount = Utils.findRequiredViewAsType(source, R.id.deposit_amount, "field 'depositAmount'", TextView.class);
    target.depositAmountTitle = Utils.findRequiredViewAsType(source, R.id.deposit_amount_title, "field 'depositAmountTitle'", TextView.class);
    target.payDepositLabel = Utils.findRequiredViewAsType(source, R.id.txt_pay_deposit_label, "field 'payDepositLabel'", TextView.class);
  }

  @Override
  public void unbind() {
    PaymentChannelBottomBaseActivity target = this.target;
    // A second call finds target already null and throws, so unbind must be called exactly once
    // per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mRecycerView = null;
    target.mPayBtn = null;
    target.mLoadingToastView = null;
    target.depositAmount = null;
    target.depositAmountTitle = null;
    target.payDepositLabel = null;

    viewPayBtn.setOnClickListener(null);
    viewPayBtn = null;
  }
}
