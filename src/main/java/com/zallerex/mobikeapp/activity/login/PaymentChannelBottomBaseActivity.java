/*
 * Runs a deposit payment from a bottom sheet. onCreate inflates contentView, lets
 * PaymentChannelBottomBaseActivity_ViewBinding fill the view fields from it, then shows the
 * deposit and the channel list. The list and getSelectedApproach share selectedPos, so the checked
 * row is the channel onClickPay uses. onClickPay asks ApiClient for a pay order and hands a WeChat
 * order to WxPayHelper or an Alipay order to startAliPay; both channels end in onPayResult with an
 * Alipay-style status string. onPayResult undoes the busy state that onClickPay set, then either
 * closes the screen with RESULT_OK or shows a toast.
 */
package com.zallerex.mobikeapp.activity.login;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zallerex.infrastructure.basic.ToastUtilsKt;
import com.zallerex.mobikeapp.AliPayInfo;
import com.zallerex.mobikeapp.ApiResult;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.TaskCallback;
import com.zallerex.mobikeapp.TaskResponse;
import com.zallerex.mobikeapp.WxPayInfo;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.AliPayResult;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.pay.util.WxPayHelper;
import com.zallerex.mobikeapp.ui.i18ncopy.CurrencyFormatKt;
import com.zallerex.mobikeapp.util.AccountManager;
import com.zallerex.mobikeapp.widget.LoadingToastView;

/**
 * Base of the registration screens that take the deposit: a bottom sheet ({@link #contentView})
 * that shows the deposit, lists the payment channels (Alipay, WeChat Pay, the first chosen at
 * start) and pays the deposit through the chosen one.
 */
public class PaymentChannelBottomBaseActivity extends ZallerexActivity {
    RecyclerView mRecycerView;
    Button mPayBtn;
    LoadingToastView mLoadingToastView;
    TextView depositAmount;
    TextView depositAmountTitle;
    TextView payDepositLabel;

    /** The sheet a subclass shows in its bottom sheet layout. */
    protected View contentView;

    /**
     * Sets the row order of the channel list; index 0, Alipay, stays checked until the user picks
     * another row.
     */
    private final AccountManager.PayMethod[] payMethods = {
            new AccountManager.PayMethod(AccountManager.PayApproach.ALI_PAY, R.string.pay_method_alipay),
            new AccountManager.PayMethod(AccountManager.PayApproach.WX_PAY, R.string.pay_method_wxpay)
    };
    private int selectedPos = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView = LayoutInflater.from(this).inflate(R.layout.payment_channel_bottom_sheet, null);
        // Must run before the lines below, which use the view fields it sets.
        new PaymentChannelBottomBaseActivity_ViewBinding(this, contentView);

        depositAmountTitle.setText(R.string.recharge_deposit_title);
        depositAmount.setText(CurrencyFormatKt.formatWithFractionDigits(AppPreferences.getInstance().getRequestedDeposit().intValue()));
        payDepositLabel.setText(R.string.recharge_deposit);
        mRecycerView.setLayoutManager(new LinearLayoutManager(this));
        mRecycerView.setAdapter(new ChannelAdapter());
    }

    /** The channel the sheet has chosen. */
    AccountManager.PayApproach getSelectedApproach() {
        return payMethods[selectedPos].payApproach;
    }

    void onClickPay() {
        AccountManager.PayApproach approach = getSelectedApproach();
        // WeChat Pay needs the WeChat app, as on the pay screen.
        if (approach == AccountManager.PayApproach.WX_PAY && !WxPayHelper.getInstance(this).isWxInstalled()) {
            ToastUtilsKt.showToast(R.string.wx_app_install_hint);
            return;
        }
        // The button is disabled and the loading view shown here; onPayResult reverses both.
        mPayBtn.setEnabled(false);
        mLoadingToastView.show();
        // The pay request takes whole yuan (the pay screen's amounts); the deposit is kept in cents.
        int amount = AppPreferences.getInstance().getRequestedDeposit().intValue() / 100;
        ApiClient.getInstance().requestPay(AccountManager.PayType.DEPOSIT, approach, amount, new TaskCallback<ApiResult>() {
            @Override
            public void onTaskSuccess(TaskResponse<ApiResult> task) {
                // A failed task, and an answer with a non-zero code or no order, both end as a
                // null status, which is shown as a failure.
                ApiResult result = task.isSuccessful() ? task.getResult() : null;
                if (result == null || !result.isSuccessful()) {
                    onPayResult(null);
                } else if (result instanceof WxPayInfo) {
                    WxPayHelper helper = WxPayHelper.getInstance(PaymentChannelBottomBaseActivity.this);
                    // WeChat's code 0 is turned into Alipay's success status "9000" so that
                    // onPayResult handles both channels; any other code becomes null, a failure.
                    helper.setListener(errCode -> onPayResult(errCode == 0 ? "9000" : null));
                    helper.sendPayReq(helper.buildPayReq(((WxPayInfo) result).data));
                } else {
                    startAliPay(((AliPayInfo) result).data.alipayOption);
                }
            }
        });
    }

    private void startAliPay(final String order) {
        // PayTask.pay blocks until Alipay answers, so it runs off the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return new PayTask(PaymentChannelBottomBaseActivity.this).pay(order, true);
            }

            @Override
            protected void onPostExecute(String result) {
                // An empty answer counts as a failure; otherwise AliPayResult extracts the status
                // that onPayResult compares.
                onPayResult(TextUtils.isEmpty(result) ? null : new AliPayResult(result).getResultStatus());
            }
        }.execute();
    }

    /** "9000" is a paid deposit and closes the screen; anything else is told and leaves it open. */
    private void onPayResult(String resultStatus) {
        mLoadingToastView.hide();
        mPayBtn.setEnabled(true);
        // "8000" leaves the screen open with the in-progress toast; null and every other status
        // show the failure toast.
        if (TextUtils.equals(resultStatus, "9000")) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtilsKt.showToast(TextUtils.equals(resultStatus, "8000") ? R.string.pay_in_progress : R.string.pay_failed);
        }
    }

    private class ChannelAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // An empty anonymous subclass is needed because RecyclerView.ViewHolder is abstract;
            // the item view itself is the CheckedTextView bound below.
            return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.pay_method_item, parent, false)) { };
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
            CheckedTextView nameView = (CheckedTextView) holder.itemView;
            nameView.setText(payMethods[position].nameRes);
            nameView.setChecked(selectedPos == position);
            nameView.setOnClickListener(v -> {
                // Rebinding every row after the change unchecks the previously checked row, so
                // exactly one row is checked.
                selectedPos = position;
                notifyDataSetChanged();
            });
        }

        @Override
        public int getItemCount() {
            return payMethods.length;
        }
    }
}
