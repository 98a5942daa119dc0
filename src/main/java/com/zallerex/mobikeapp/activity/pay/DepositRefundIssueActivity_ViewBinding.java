/*
 * Binds the deposit refund issue form's views into the activity's fields and routes the form's
 * clicks, touches and text edits to the activity's handler methods. The constructor looks up each
 * view by id in the given root view, casts it to the expected type and assigns it to the activity.
 * Every view that gets a listener is also kept in this binding, so unbind can detach that listener
 * before clearing the references. unbind nulls target first and then reads it through a local
 * copy, so a second call fails with a NullPointerException.
 */
package com.zallerex.mobikeapp.activity.pay;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.widget.LoadingToastView;
import com.zallerex.view.NonFocusingScrollView;

@SuppressLint("ClickableViewAccessibility")
public class DepositRefundIssueActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can null the activity's view fields; unbind sets it to null.
     */
    private DepositRefundIssueActivity target;
    /**
     * Views that carry listeners are stored here, because unbind must detach each listener from
     * the same view instance it was set on.
     */
    private View orderImageView;
    private View orderIdView;
    /**
     * Kept because removeTextChangedListener needs the exact watcher instance that was added.
     */
    private TextWatcher orderIdTextWatcher;
    private View submitButtonView;
    /**
     * Stored even though the activity has no field for this view; it is the only reference unbind
     * has to it.
     */
    private View checkOrderIdView;

    public DepositRefundIssueActivity_ViewBinding(final DepositRefundIssueActivity depositRefundIssueActivity, View view) {
        this.target = depositRefundIssueActivity;
        // findRequiredViewAsType throws if the id is absent from the layout or the view has
        // another type, and the quoted description goes into that error message.
        depositRefundIssueActivity.scrollView = Utils.findRequiredViewAsType(view, R.id.deposit_refund_issue_form_container, "field 'scrollView'", NonFocusingScrollView.class);
        depositRefundIssueActivity.methodList = Utils.findRequiredViewAsType(view, R.id.recharge_type_list, "field 'methodList'", GridView.class);
        // One lookup serves both the field and the click listener, which is why the description
        // names both.
        View view2 = Utils.findRequiredView(view, R.id.deposit_refund_issue_order_image, "field 'ivImagePick' and method 'onClickPickImage'");
        depositRefundIssueActivity.ivImagePick = Utils.castView(view2, R.id.deposit_refund_issue_order_image, "field 'ivImagePick'", ImageView.class);
        this.orderImageView = view2;
        // The debouncing listener ignores further clicks until the main thread re-enables it, so a
        // rapid double tap reaches onClickPickImage once.
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                depositRefundIssueActivity.onClickPickImage();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.deposit_orderid_text, "field 'etOrder', method 'onTextChangedOnOrder', and method 'onTouchOrder'");
        depositRefundIssueActivity.etOrder = Utils.castView(view2, R.id.deposit_orderid_text, "field 'etOrder'", EditText.class);
        this.orderIdView = view2;
        // Only afterTextChanged forwards to the activity, so onTextChangedOnOrder runs once per
        // edit, after the new text is already in place.
        this.orderIdTextWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                depositRefundIssueActivity.onTextChangedOnOrder();
            }
        };
        ((TextView) view2).addTextChangedListener(this.orderIdTextWatcher);
        view2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Whatever onTouchOrder returns decides whether the touch is consumed; returning
                // true keeps the EditText from handling the event itself.
                return depositRefundIssueActivity.onTouchOrder();
            }
        });
        view2 = Utils.findRequiredView(view, R.id.deposit_refund_issue_submit_button, "field 'btnSubmit' and method 'onClickSubmit'");
        depositRefundIssueActivity.btnSubmit = Utils.castView(view2, R.id.deposit_refund_issue_submit_button, "field 'btnSubmit'", Button.class);
        this.submitButtonView = view2;
        view2.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                depositRefundIssueActivity.onClickSubmit();
            }
        });
        depositRefundIssueActivity.loadingToast = Utils.findRequiredViewAsType(view, com.synovia.yi.R.id.loading_toast_view, "field 'loadingToast'", LoadingToastView.class);
        // This view has no field in the activity; only its click listener is bound.
        View view3 = Utils.findRequiredView(view, R.id.check_deposit_order_id_text, "method 'onClickHowToFindOrder'");
        this.checkOrderIdView = view3;
        view3.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                depositRefundIssueActivity.onClickHowToFindOrder();
            }
        });
    }

    @Override
    public void unbind() {
        // A local copy is taken so the field can be cleared before the activity's view fields are
        // nulled.
        DepositRefundIssueActivity target = this.target;
        this.target = null;
        target.scrollView = null;
        target.methodList = null;
        target.ivImagePick = null;
        target.etOrder = null;
        target.btnSubmit = null;
        target.loadingToast = null;
        this.orderImageView.setOnClickListener(null);
        this.orderImageView = null;
        ((TextView) this.orderIdView).removeTextChangedListener(this.orderIdTextWatcher);
        this.orderIdTextWatcher = null;
        this.orderIdView.setOnTouchListener(null);
        this.orderIdView = null;
        this.submitButtonView.setOnClickListener(null);
        this.submitButtonView = null;
        this.checkOrderIdView.setOnClickListener(null);
        this.checkOrderIdView = null;
    }

}
