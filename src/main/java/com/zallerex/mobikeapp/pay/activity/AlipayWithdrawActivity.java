/*
 * Alipay withdrawal screen. It holds amount, account, name and code fields, a code button, a
 * countdown timer, a presenter and bank data, and implements PayView's submitText, showMessage and
 * showError. Every method, lifecycle ones included, is native. The timer and text watcher classes
 * in this package take this activity as their owner.
 */
package com.zallerex.mobikeapp.pay.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zallerex.mobikeapp.app.ZallerexActivity;
import com.zallerex.mobikeapp.data.RedPacketData;
import com.zallerex.mobikeapp.pay.presenter.IPresenter.PayView;
import com.zallerex.mobikeapp.pay.presenter.IPresenter.PaymentResultView;

import mt.protect.Installer;

/**
 * 支付宝提现
 */

public class AlipayWithdrawActivity extends ZallerexActivity implements PayView {
    /**
     * Kept as a field so that a running countdown remains reachable after the method that started
     * it returns.
     */
    private CountDownTimer countDownTimer;

    EditText amountEdit;
    Button codeButton;
    EditText accountEdit;
    EditText nameEdit;
    EditText codeEdit;
    /**
     * Typed as PaymentResultView although named presenter.
     */
    private PaymentResultView presenter;
    private RedPacketData.DataBean bankData;

    static {
        Installer.installClass(AlipayWithdrawActivity.class, -1606418427);
    }

    private native void initViews();

    private native void initListeners();

    /**
     * Takes any number of fields in one call; with none passed, the array is empty.
     */
    private native boolean checkInputs(EditText... editTexts);

    /**
     * Static counterpart of checkInputs that takes the activity explicitly, so code outside the
     * instance can run the check.
     */
    static native boolean access$3400(AlipayWithdrawActivity activity, EditText[] editTexts);

    @Override
    public native void submitText();

    /**
     * Binds one watcher to any number of fields, so a single instance can watch several inputs.
     */
    private native void bindWatcher(TextWatcher textWatcher, EditText... editTexts);

    final native void showConfirmDialog(android.support.v7.app.AlertDialog dialog, View view);

    final native void onCodeClick(View view);

    /**
     * Receives the amount field and a second field along with the clicked view.
     */
    final native void onNextClick(EditText amountEdit, EditText editText, View view);

    @Override
    protected native void onCreate(Bundle savedInstanceState);

    @Override
    protected native void onDestroy();

    @Override
    public native void showMessage(String message);

    @Override
    public native void showError(String message);
}
