/*
 * Runs the SMS code step as a form with a phone field, a code field, a clear icon for each and two
 * buttons. One text watcher and one click handler send every change to updateButtons, which works
 * out the icons and enabled states from the field contents, the mobile read from the cached page
 * data, and whether the countdown is running. A successful send starts a 60-second CountDownTimer
 * that keeps the send button disabled. Verifying posts the typed code and empties the field when a
 * retry is asked for, and release stops the timer and drops the listeners.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;

/**
 * 短信验证: the server sends a code by SMS to the mobile of the page data (or to the number the
 * user types when it has none); the user enters the code. A new code can be asked for after 60 s.
 */
public final class SmsFragment extends BaseFragment {

    private BaseEditText phoneEditText;
    private BaseEditText codeEditText;
    private BaseImageView clearPhoneView;
    private BaseImageView clearCodeView;
    private BaseButton sendCodeButton;
    private BaseButton verifyButton;
    private View tipAfterSendView;
    private CountDownTimer countDown;
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setRetainInstance throws for a fragment nested in another, so only a top-level page
        // keeps its instance, with its fields and running countdown, across a configuration
        // change.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tipAfterSendView = view.findViewById(R.id.yoda_sms_voice_tip_after_send);
        phoneEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_phone);
        // Eleven characters is exactly the typed length hasPhone requires, so the filter stops
        // input at the length that enables the buttons.
        phoneEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        setupView(phoneEditText, "b_20j2aot6");
        codeEditText = (BaseEditText) view.findViewById(R.id.yoda_sms_voice_editText_code);
        setupView(codeEditText, "b_7o8pvkaz");
        clearPhoneView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_phone);
        clearCodeView = (BaseImageView) view.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        sendCodeButton = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_send_code);
        setupView(sendCodeButton, "b_06ucgp03");
        verifyButton = (BaseButton) view.findViewById(R.id.yoda_sms_voice_btn_verify);
        setupView(verifyButton, "b_2zo66yoa");

        // One watcher serves both fields, and only afterTextChanged acts, checking every button
        // again after either field changes.
        TextWatcher watcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                updateButtons();
            }
        };
        phoneEditText.addTextChangedListener(watcher);
        codeEditText.addTextChangedListener(watcher);
        // The four views share handleClick, which tells them apart by view id.
        View.OnClickListener clickListener = this::handleClick;
        clearPhoneView.setOnClickListener(clickListener);
        clearCodeView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        bindChooseOtherType(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", null);

        // The mobile comes from the cached result for this request code, if its data has a
        // "mobile" entry. A null holder, result or data gives null, and a value that isn't a
        // string is taken by its toString.
        ResultHolder holder = DataCache.get(requestCode);
        Object tmpMobile = holder == null || holder.result == null || holder.result.data == null
                ? null : holder.result.data.get("mobile");
        mobile = tmpMobile == null ? null : tmpMobile.toString();
        // With a known mobile the field shows it and is locked, and no clear icon appears. With
        // none, the user types the number.
        if (!TextUtils.isEmpty(mobile)) {
            phoneEditText.setText(mobile);
            phoneEditText.setEnabled(false);
        }
        // Runs once here so the buttons already match a prefilled mobile before any text changes.
        updateButtons();
    }

    private void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            phoneEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            codeEditText.setText("");
        } else if (id == R.id.yoda_sms_voice_btn_send_code) {
            sendSmsCode();
        } else if (id == R.id.yoda_sms_voice_btn_verify) {
            KeyboardUtils.hideKeyboard(verifyButton);
            verifySmsCode();
        }
    }

    /**
     * A phone counts as present when the page data gave one, or when the typed number has all 11
     * characters. For example, 10 typed digits leave both buttons disabled.
     */
    private boolean hasPhone() {
        return !TextUtils.isEmpty(mobile) || phoneEditText.getText().length() == 11;
    }

    private void updateButtons() {
        // The phone clear icon shows only for a number the user typed; a prefilled mobile can't be
        // cleared.
        boolean typedPhone = TextUtils.isEmpty(mobile) && phoneEditText.getText().length() > 0;
        clearPhoneView.setVisibility(typedPhone ? View.VISIBLE : View.GONE);
        clearCodeView.setVisibility(codeEditText.getText().length() > 0 ? View.VISIBLE : View.GONE);
        // Send stays disabled while countDown is non-null, which is how the 60-second wait between
        // codes is kept.
        setButtonEnabled(sendCodeButton, hasPhone() && countDown == null);
        setButtonEnabled(verifyButton, hasPhone() && codeEditText.getText().length() > 0);
    }

    /** Asks the server to send the code: the request carries the typed number, but no code. */
    private void sendSmsCode() {
        showLoading();
        // Disabled at once against repeat taps. onCancel and an unhandled onError bring it back
        // through updateButtons, and a success keeps it off by starting the countdown.
        setButtonEnabled(sendCodeButton, false);
        HashMap<String, String> params = new HashMap<>();
        // A prefilled mobile is not sent back; the request carries a number only when the user
        // typed it.
        if (TextUtils.isEmpty(mobile)) {
            params.put("mobile", phoneEditText.getText().toString());
        }
        sendRequest(params, new ForwardingCallback() {
            @Override
            public void onSuccess(String code, int responseCode, Bundle result) {
                hideLoading();
                // On success the after-send tip shows, the 60-second countdown starts and focus
                // moves to the code field.
                tipAfterSendView.setVisibility(View.VISIBLE);
                startCountdown();
                codeEditText.requestFocus();
            }

            @Override
            public void onYodaResponse(String code, String responseCode) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(code, responseCode);
                }
            }

            @Override
            public void onCancel(String code) {
                hideLoading();
                updateButtons();
            }

            @Override
            public void onError(String code, Error error) {
                hideLoading();
                // If handleError does not take the error, the buttons are checked again so the
                // user can try sending once more.
                if (!handleError(code, error, true)) {
                    updateButtons();
                }
            }
        });
    }

    private void verifySmsCode() {
        showLoading();
        // Disabled while the code is checked. The button goes to AnswerCallback, and its onRetry
        // override empties the code field so a new code can be typed.
        setButtonEnabled(verifyButton, false);
        HashMap<String, String> params = new HashMap<>();
        params.put("smscode", codeEditText.getText().toString());
        sendRequest(params, new AnswerCallback(verifyButton) {
            @Override
            void onRetry() {
                codeEditText.setText("");
            }
        });
    }

    private void startCountdown() {
        // Any running timer is cancelled first, so two timers never write the button label at
        // once.
        stopCountdown();
        // Ticks every second for 60 s, and the label shows whole seconds left: 42700 ms left is
        // divided by 1000 and truncated to 42.
        countDown = new CountDownTimer(60000L, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                sendCodeButton.setText(getString(R.string.yoda_sms_resend_after, millisUntilFinished / 1000));
            }

            @Override
            public void onFinish() {
                // countDown has to be cleared before updateButtons, or the send button would stay
                // disabled.
                countDown = null;
                sendCodeButton.setText(R.string.yoda_sms_send_code);
                updateButtons();
            }
        }.start();
        // Called right after start, so send disables at once now that countDown is non-null.
        updateButtons();
    }

    private void stopCountdown() {
        if (countDown != null) {
            countDown.cancel();
            countDown = null;
        }
    }

    @Override
    protected void onShown(boolean showKeyboard) {
        // When the page shows with the keyboard, any old code is cleared. The null check covers a
        // call before the view exists.
        if (showKeyboard && codeEditText != null) {
            codeEditText.setText("");
        }
    }

    @Override
    void release() {
        // Cancelling the timer keeps onTick and onFinish from touching the views after release.
        stopCountdown();
        // The four views are assigned together in onViewCreated, so a non-null sendCodeButton
        // means all of them can be unhooked.
        if (sendCodeButton != null) {
            sendCodeButton.setOnClickListener(null);
            verifyButton.setOnClickListener(null);
            clearPhoneView.setOnClickListener(null);
            clearCodeView.setOnClickListener(null);
        }
    }

    @Override
    int getType() {
        return 4;
    }

    @Override
    String getPageId() {
        return "c_sms_verify";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
