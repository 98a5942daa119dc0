/*
 * Takes a deposit or a recharge payment through Alipay or WeChat Pay. onCreate reads the pay type
 * and an amount in cents from the intent, turns the amount into whole yuan in payAmount, and sets
 * up either the fixed deposit text or the recharge grid and free-amount input, which both write
 * payAmount. The pay button disables itself and calls pay, which asks ApiClient for an order for
 * the chosen method and then hands it to that method's SDK. An Alipay result comes back through
 * AliPayTask, which closes the screen on success; a WeChat result comes through the listener
 * registered with WxPayHelper into onPayFinished.
 */
package com.zallerex.mobikeapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zallerex.mobikeapp.adapter.PayMethodAdapter;
import com.zallerex.mobikeapp.api.ApiClient;
import com.zallerex.mobikeapp.data.AliPayResult;
import com.zallerex.mobikeapp.model.utils.AppPreferences;
import com.zallerex.mobikeapp.util.AccountManager;
import com.zallerex.mobikeapp.util.AppPrefs;
import com.zallerex.mobikeapp.util.AppUtils;
import com.zallerex.mobikeapp.util.Logger;
import com.zallerex.mobikeapp.pay.util.WxPayHelper;
import com.zallerex.mobikeapp.web.H5UrlBuilder;
import com.zallerex.mobikeapp.widget.LoadingToastView;

/**
 * Payment screen for a deposit (fixed amount from the intent, else the app's requested deposit) or
 * a recharge of the user's or the third-party account (the intent's amount, else one chosen from
 * the grid or typed in).
 */
public class PayActivity extends BaseActivity {
    /**
     * Intent extras: the amount in cents and the pay type as an int.
     */
    public static final String EXTRA_PAY_AMOUNT = "additionalTopupAmount";
    public static final String EXTRA_PAY_TYPE = "pay_type";
    Button payButton;
    /**
     * Type and amount in whole yuan that the pay button sends; payAmount is set from the intent,
     * then overwritten by a grid choice or the typed amount.
     */
    AccountManager.PayType payType;
    int payAmount;
    PayMethodAdapter payMethodAdapter;
    LoadingToastView loadingView;
    me.drakeet.materialdialog.MaterialDialog dialog;
    private WxPayHelper.PayResultListener wxPayCallback;
    private ListView payTypeList;
    private GridView rechargeGrid;
    RechargeAmountAdapter rechargeAdapter;
    EditText otherAmountInput;
    private TextView protocolText;
    /**
     * Handler on the creating thread, used for the delayed first grid selection.
     */
    Handler handler = new Handler();

    private static final String TAG = "PayActivity";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay);

        loadingView = (LoadingToastView) findViewById(R.id.loading_toast_view);

        protocolText = (TextView) findViewById(R.id.pay_amount_protocol);
        protocolText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUtils.startWebActivity(PayActivity.this, H5UrlBuilder.INSTANCE.buildChargeProtocolUrl(), getString(R.string.pay_protocol));
            }
        });

        Intent intent = getIntent();
        if (intent != null) {
            // The pay type is read as an enum ordinal, but for the wallet's third-party account
            // recharge, which comes as 10; a missing extra means the first constant.
            int type = intent.getIntExtra(EXTRA_PAY_TYPE, 0);
            // For example 0 gives the first PayType constant and 10 gives THIRD_ACCOUNT_RECHARGE.
            payType = type == 10 ? AccountManager.PayType.THIRD_ACCOUNT_RECHARGE : AccountManager.PayType.values()[type];
            // Callers send cents; the screen pays whole yuan, rounded up so that a recharge covers
            // what is owed. A deposit sent without an amount is the one the app asks for.
            long amount = intent.getLongExtra(EXTRA_PAY_AMOUNT, 0);
            if (amount == 0 && payType == AccountManager.PayType.DEPOSIT) {
                amount = AppPreferences.getInstance().getRequestedDeposit();
            }
            // Cents are rounded up to yuan: 1050 gives (1050 + 99) / 100 = 11, 1000 gives 10, and
            // 0 stays 0.
            payAmount = (int) ((amount + 99) / 100);
        }
        payTypeList = (ListView) findViewById(R.id.pay_approach_list);
        payMethodAdapter = new PayMethodAdapter(this); /* 初始化pay methods */
        payTypeList.setAdapter(payMethodAdapter);
        payTypeList.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parentView, View childView, int pos, long id) {
                // The chosen pay method is kept in the adapter, which the pay button reads.
                payMethodAdapter.setSelectedPos(pos);
            }
        });

        payButton = (Button) findViewById(R.id.pay_btn);
        payButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button stays disabled while an order is requested; the order callbacks, or
                // the offline branch, enable it again.
                payButton.setEnabled(false);
                AccountManager.PayMethod payMethod = payMethodAdapter.getPayMethod();
                pay(payType, payMethod.payApproach, payAmount);
            }
        });

        // Only the three pay types that are shown get a title and button text; any other keeps the
        // layout's own.
        switch (payType) {
            case DEPOSIT:
                setTitle(R.string.recharge_deposit_title);
                payButton.setText(R.string.recharge_deposit);
                break;
            case RECHARGE:
            case THIRD_ACCOUNT_RECHARGE:
                setTitle(R.string.title_activity_pay);
                payButton.setText(R.string.recharge_go);
                break;
        }
        final View payProtocolView = findViewById(R.id.user_pay_protocol);
        // Only a recharge (of either account) shows the grid, the free-amount input and the
        // protocol link. A deposit shows the fixed amount as text.
        if (payType == AccountManager.PayType.RECHARGE || payType == AccountManager.PayType.THIRD_ACCOUNT_RECHARGE) {
            findViewById(R.id.recharge_balance_title).setVisibility(View.VISIBLE);
            otherAmountInput = (EditText) findViewById(R.id.recharge_input_other_amount);
            otherAmountInput.setVisibility(View.VISIBLE);
            // Focusing the typed amount clears the grid choice, so no grid cell looks selected
            // while the typed value is the one paid.
            otherAmountInput.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {
                        rechargeAdapter.setSelectedIndex(RechargeAmountAdapter.NO_SELECTION);
                        rechargeAdapter.notifyDataSetChanged();
                    }
                }
            });
            otherAmountInput.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // Empty or non-integer text sets the amount to 0, which disables the button;
                    // for example "abc" gives 0 and "30" gives 30.
                    String textInput = s.toString().trim();
                    if (TextUtils.isEmpty(textInput)) {
                        payAmount = 0;
                    } else if (!AppUtils.isInteger(textInput)) {
                        payAmount = 0;
                    } else {
                        payAmount = Integer.valueOf(textInput);
                    }
                    payButton.setEnabled(payAmount > 0);
                }
            });


            rechargeGrid = (GridView) findViewById(R.id.recharge_grid_list);
            rechargeGrid.setVisibility(View.VISIBLE);
            rechargeAdapter = new RechargeAmountAdapter();
            rechargeGrid.setAdapter(rechargeAdapter);
            rechargeGrid.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    selectRechargeAmount(position);
                }
            });

            payProtocolView.setVisibility(View.VISIBLE);
            if (payAmount > 0) {
                // The caller's amount stands in the free-amount input, which takes the focus from
                // the grid.
                otherAmountInput.requestFocus();
                otherAmountInput.setText(String.valueOf(payAmount));
            } else {
                // With no amount from the caller, the first grid amount is chosen after 200 ms,
                // which sets payAmount and enables the button.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRechargeAmount(0);
                    }
                }, 200);
            }
        } else {
            TextView payAmountText = (TextView) findViewById(R.id.pay_amount_text);
            findViewById(R.id.deposit_title).setVisibility(View.VISIBLE);
            findViewById(R.id.recharge_deposit_hint).setVisibility(View.VISIBLE);
            payAmountText.setVisibility(View.VISIBLE);
            // The deposit shows the fixed payAmount, for example "99" followed by the rmb string.
            payAmountText.setText(getAmountText());
            payProtocolView.setVisibility(View.INVISIBLE);
        }
        // Passed to WxPayHelper before each WeChat order, so the WeChat result arrives in
        // onPayFinished.
        wxPayCallback = new WxPayHelper.PayResultListener() {

            @Override
            public void onResult(int errCode) {
                onPayFinished(errCode);
            }
        };
    }

    /**
     * Moving the focus off the input and clearing its text runs the text watcher, which sets
     * payAmount to 0; the grid's amount is read only afterwards, so it is not overwritten.
     */
    private void selectRechargeAmount(int index) {
        if (otherAmountInput.hasFocus()) {
            rechargeGrid.requestFocus();
            otherAmountInput.setText("");
            AppUtils.hideSoftInput(this, otherAmountInput);
        }
        rechargeAdapter.setSelectedIndex(index);
        // The amount paid is the chosen quota's getValue, for example 50 for the third cell.
        payAmount = rechargeAdapter.getSelectedAmount().getValue();
        payButton.setEnabled(payAmount > 0);
        rechargeAdapter.notifyDataSetChanged();
    }

    /**
     * Whole yuan followed by the rmb string, as 50 becomes "50" plus that string.
     */
    private String getAmountText() {
        return String.valueOf(payAmount) + getString(R.string.rmb);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();

        switch (id) {
            case R.id.action_settings:
                break;
            case android.R.id.home:
                finish();
                break;
            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Sends the order request for the chosen approach; WeChat is only tried when its app is
     * installed, else a hint toast is shown.
     */
    final void pay(final AccountManager.PayType payType, AccountManager.PayApproach payApproach, int amount) {
        switch (payApproach) {
            case ALI_PAY:
                payByAliPay(payType, amount);
                break;
            case WX_PAY:
                if (WxPayHelper.getInstance(this).isWxInstalled()) {
                    payByWeChat(payType, amount);
                } else {
                    AppUtils.showToast(this, getString(R.string.wx_app_install_hint));
                }
                break;
        }
    }

    /**
     * Offline, no request is made and the button is enabled again so the user can retry.
     */
    private void payByWeChat(AccountManager.PayType payType, int amount) {
        if (AppUtils.isNetworkAvailable(this)) {
            loadingView.show();
            // The result listener is set before the order is asked, so the WeChat result comes
            // back to this screen.
            WxPayHelper.getInstance(this).setListener(wxPayCallback);
            TaskCallback<WxPayInfo> taskCallback = new TaskCallback<WxPayInfo>() {

                @Override
                public void onTaskSuccess(TaskResponse<WxPayInfo> task) {
                    loadingView.hide();
                    payButton.setEnabled(true);
                    if (task.isSuccessful()) {
                        WxPayInfo result = task.getResult();
                        if (result.isSuccessful()) {
                            // The server's order data is built into a WeChat pay request and sent
                            // to the WeChat app; its result later reaches onPayFinished.
                            WxPayHelper.getInstance(PayActivity.this).sendPayReq(WxPayHelper.getInstance(PayActivity.this).buildPayReq(result.data));
                        } else if (result.result == ApiResult.RESULT_ERR) {
                            // Only a RESULT_ERR answer shows the server's errMsg; other failures
                            // show nothing.
                            AppUtils.showToast(PayActivity.this,
                                    getString(R.string.start_pay_error) + result.errMsg);
                        }
                    }
                }
            };
            ApiClient.getInstance().requestPay(payType, AccountManager.PayApproach.WX_PAY, amount, taskCallback);
        } else {
            payButton.setEnabled(true);
        }
    }

    private void payByAliPay(AccountManager.PayType payType, int amount) {
        if (AppUtils.isNetworkAvailable(this)) {
            loadingView.show();
            TaskCallback<AliPayInfo> taskCallback = new TaskCallback<AliPayInfo>() {

                @Override
                public void onTaskSuccess(TaskResponse<AliPayInfo> task) {
                    loadingView.hide();
                    payButton.setEnabled(true);
                    if (task.isSuccessful()) {
                        AliPayInfo result = task.getResult();
                        if (result.isSuccessful()) {
                            // The server's order string is handed to the Alipay SDK on a
                            // background task.
                            startAliPay(result.data.alipayOption);
                        } else if (result.result == ApiResult.RESULT_ERR) {
                            AppUtils.showToast(PayActivity.this,
                                    getString(R.string.start_pay_error) + result.errMsg);
                        }
                    }
                }
            };

            // Offline, no request is made and the button is enabled again.
            ApiClient.getInstance().requestPay(payType, AccountManager.PayApproach.ALI_PAY, amount, taskCallback);
        } else {
            payButton.setEnabled(true);
        }
    }

    final void onPayFinished(int errCode) {
        // Only code 250 closes the screen; any other code leaves it open for another try.
        if (250 == errCode) {
            finish();
        }
    }

    // 异步任务调用支付宝支付
    private class AliPayTask extends AsyncTask<String, Integer, String> {
        // 耗时操作放在子线程中
        @Override
        protected String doInBackground(String... params) {
            // 进行支付宝支付
            String result = runPayTask(params);
            return result;
        }

        // onPostExecute方法用于在执行完后台任务后更新UI,显示结果
        @Override
        protected void onPostExecute(String result) {
            // 处理支付结果
            handlePayResult(result);
        }

        // 支付宝SDK调用代码
        protected String runPayTask(String... params) {
            // PayTask.pay blocks until the Alipay flow ends, which is why it runs in
            // doInBackground and not on the main thread.
            return new PayTask(PayActivity.this).pay(params[0], true);
        }

        // 处理支付宝支付结果
        protected void handlePayResult(String result) {
            // Runs on the main thread after the SDK returns; an empty result shows no message.
            loadingView.hide();
            payButton.setEnabled(true);
            if (!TextUtils.isEmpty(result)) {
                AliPayResult payResult = new AliPayResult(result);
                payResult.getResult();
                String resultStatus = payResult.getResultStatus();
                // 判断resultStatus 为"9000"则代表支付成功
                if (TextUtils.equals(resultStatus, "9000")) {
                    // A deposit state of 2 becomes 3 after a successful payment; any other state
                    // is left unchanged.
                    if (AppPrefs.getInstance().getDepositState(PayActivity.this) == 2) {
                        AppPrefs.getInstance().setDepositState(PayActivity.this, 3);
                    }
                    finish();
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    AppUtils.showToast(PayActivity.this, getString(R.string.pay_in_progress));
                } else {
                    AppUtils.showToast(PayActivity.this, getString(R.string.pay_failed));
                }
            }
        }
    }

    private void startAliPay(String alipayOption) {
        // Logs the order string before it is passed to the SDK.
        Logger.debug("ali pay info:" + alipayOption);
        // 异步调用支付宝进行支付
        new AliPayTask().execute(alipayOption);
    }

    /* recharge amount list adapter. */
    class RechargeAmountAdapter extends BaseAdapter {
        /**
         * Matches no position, so no cell is drawn selected while the typed amount is used.
         */
        public static final int NO_SELECTION = -1;
        /**
         * Four fixed amounts, 10, 20, 50 and 100, shown in this order.
         */
        private final AccountManager.Quota amounts[] = {
                new AccountManager.Quota(10, 10),
                new AccountManager.Quota(20, 20),
                new AccountManager.Quota(50, 50),
                new AccountManager.Quota(100, 100)
        };

        /**
         * The first amount counts as chosen until another choice is made.
         */
        private int selectedIndex = 0;

        public void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
        }

        @Override
        public int getCount() {
            return amounts.length;
        }

        @Override
        public Object getItem(int position) {
            return amounts[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(PayActivity.this, R.layout.par_value_item, null);
            }
            AccountManager.Quota valueObj = (AccountManager.Quota) getItem(position);
            TextView textView = (TextView) convertView.findViewById(R.id.par_value_item_text);
            // Each cell shows the quota's value text in the pay_unit format.
            textView.setText(String.format(getString(R.string.pay_unit, valueObj.getValueText())));
            // The selected state marks the chosen cell; each redraw sets it from selectedIndex.
            textView.setSelected(selectedIndex == position);
            return convertView;
        }

        public AccountManager.Quota getSelectedAmount() {
            // Indexes the array directly with the stored selection.
            return amounts[selectedIndex];
        }
    }
}
