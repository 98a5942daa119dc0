/*
 * Page for the merchant trade number. The input's listeners, helper classes given this page, lead
 * to onTextChanged, onStateChanged and handleEvent, and the next button's click leads to
 * handleClick. submitNumber shows loading, disables the button and sends the number under
 * tradeNumber. A retryable error clears the input instead of giving the button back.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

/**
 * 填写商户交易单号: the user enters the trade number of an order paid to the merchant.
 */
public final class MerchantTradeNumber extends BaseFragment {

    /** The longest trade number accepted. */
    private static final int MAX_LENGTH = 32;

    private BaseButton nextButton;
    private TextInputView numberInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getParentFragment() == null) {
            // The page is retained across configuration changes only when it sits directly in an
            // activity, since the support library refuses to retain nested fragments.
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_merchant_trade_number, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        nextButton = (BaseButton) view.findViewById(R.id.yoda_merchant_btn_next);
        setupView(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(MerchantTradeNumberClickListener.create(this));

        numberInput = (TextInputView) view.findViewById(R.id.yoda_merchant_textInputView);
        setupView(numberInput, "b_7t9qb9in");
        // Input is capped at MAX_LENGTH, which is 32 characters.
        numberInput.setMaxLength(MAX_LENGTH).setKeyboardType(2)
                .setOnInputListener(MerchantTradeNumberStringListener.create(this))
                .setOnValidityListener(MerchantTradeNumberBoolListener.create(this))
                .setOnClearListener(MerchantTradeNumberEventListener.create(this));

        bindChooseOtherType(view, R.id.yoda_merchant_choose_other_type, "b_eidl1in8", null);
        // The focus is requested 200 ms later through postDelayed, so the request is skipped if
        // the page has gone by then.
        postDelayed(() -> numberInput.requestFocus(), 200);
    }

    final void handleClick(View view) {
        submitNumber();
    }

    /** 记录输入行为; a number can be sent once one is typed. */
    final void onTextChanged(String text) {
        BehaviorRecorder.recordInput(numberInput, text);
        // Whitespace-only text keeps the button disabled: "  " trims to empty.
        setButtonEnabled(nextButton, text != null && !text.trim().isEmpty());
    }

    /** The number reached the longest length accepted: the next step takes the focus. */
    final void onStateChanged(boolean complete) {
        if (complete) {
            // An incomplete state does nothing; the focus is not moved back.
            nextButton.requestFocus();
        }
    }

    /** The keyboard's done key on a complete number sends it. */
    final void handleEvent() {
        // performClick runs the next button's listener as a tap would.
        nextButton.performClick();
    }

    private void submitNumber() {
        showLoading();
        setButtonEnabled(nextButton, false);
        HashMap<String, String> params = new HashMap<>();
        // The input's full string is what the server gets under tradeNumber.
        params.put("tradeNumber", numberInput.getFullStr());
        // This callback's onRetry clears the input instead of enabling the button again.
        sendRequest(params, new AnswerCallback(nextButton) {
            @Override
            void onRetry() {
                numberInput.clear();
            }
        });
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        if (showKeyboard && numberInput != null) {
            // Each time the page is shown with the keyboard allowed, an earlier entry is cleared.
            numberInput.clear();
        }
    }

    @Override
    void release() {
        // The button's listener is dropped and the input is released when the view goes.
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }
        if (numberInput != null) {
            numberInput.release();
        }
    }

    @Override
    int getType() {
        return 97;
    }

    @Override
    String getPageId() {
        return "c_merchant_trade_number";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
