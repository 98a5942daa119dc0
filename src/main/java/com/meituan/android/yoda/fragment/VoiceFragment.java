/*
 * Runs the voice-call verification-code screen. The phone number is either prefilled from the
 * cached result's "mobile" value or typed by the user. The send button opens a tip dialog, and its
 * confirm choice calls sendVoiceCode, whose VoiceSendCallback starts the resend countdown on
 * success. A send error that carries a request code goes through verifyCaptcha, which sends again
 * once that check passes. The verify button posts the typed code and passes the outcome to
 * actionCallback. The mobile field and countDownHelper are shared by the text watchers and the
 * request callbacks to decide when the send and verify buttons are enabled, and release stops the
 * countdown and drops the dialog.
 */
package com.meituan.android.yoda.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.callbacks.VerifyTypeCallback;
import com.meituan.android.yoda.config.ui.UiConfigManager;
import com.meituan.android.yoda.data.DataCache;
import com.meituan.android.yoda.data.ResultHolder;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.CountDownHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;
import com.meituan.android.yoda.widget.view.BaseImageView;

import java.util.HashMap;

public class VoiceFragment extends BaseFragment {

    /**
     * Non-null while a resend countdown exists; while it is running, typing a valid phone number
     * does not re-enable the send button.
     */
    private CountDownHelper countDownHelper;
    private BaseButton sendCodeButton;
    private BaseImageView clearPhoneView;
    private BaseImageView clearCodeView;
    private BaseEditText phoneEditText;
    /**
     * Package-private because VoiceSendCallback focuses this field and opens the keyboard on it
     * after a successful send.
     */
    BaseEditText codeEditText;
    private BaseButton verifyButton;

    private AlertDialog voiceTipDialog;
    private View tipAfterSendView;

    /**
     * Number taken from the cached result data. When it is non-empty, the phone watcher skips its
     * own checks, updateVerifyButton does not require a valid typed phone, and sendVoiceCode puts
     * no "mobile" parameter in the request.
     */
    private String mobile;

    @Override
    protected int getMode() {
        return 1;
    }

    @Override
    int getType() {
        return 40;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only a top-level fragment is retained, because the support library rejects
        // setRetainInstance on nested fragments.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    String getPageId() {
        return "c_c177hug3";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle state) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.yoda_fragment_sms_voice, parent, false);
    }

    @Override
    public void onViewCreated(View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupViews(view);
        // Choosing another verification type first drops focus from both inputs.
        bindClick(view, R.id.yoda_sms_voice_choose_other_type, "b_eidl1in8", () -> clearInputFocus());
    }

    private void setupViews(View root) {
        bindViews(root);
        initData();
    }

    final void clearInputFocus() {
        if (phoneEditText != null)  phoneEditText.clearFocus();
        if (codeEditText != null)   codeEditText.clearFocus();
    }

    private void bindViews(View root) {

        tipAfterSendView = root.findViewById(R.id.yoda_sms_voice_tip_after_send);

        clearPhoneView = (BaseImageView) root.findViewById(R.id.yoda_sms_voice_clear_phone);
        setupView(clearPhoneView, "");
        phoneEditText = (BaseEditText) root.findViewById(R.id.yoda_sms_voice_editText_phone);
        // Input is capped at 11 characters, so longer pasted text is cut before the watcher sees
        // it.
        phoneEditText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(11)});
        setupView(phoneEditText, "b_20j2aot6");
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // edit phone texts
                if (TextUtils.isEmpty(mobile)) {
                    if (phoneEditText.getText().length() > 0) {
                        if (clearPhoneView.getVisibility() == View.GONE) {
                            clearPhoneView.setVisibility(View.VISIBLE);
                        }
                        // "86" is the country code the number is checked against
                        if (DisplayUtils.isValidPhone("86",phoneEditText.getText().toString())) {
                            // A valid number re-enables send only when no countdown is running;
                            // otherwise resetCountdown enables it when the countdown ends.
                            if (countDownHelper == null || !countDownHelper.isRunning()) {
                                setSendCodeEnabled(true);
                            }
                        } else if (sendCodeButton.isEnabled()) {
                            setSendCodeEnabled(false);
                        }
                    } else {
                        clearPhoneView.setVisibility(View.GONE);
                        if (sendCodeButton.isEnabled()) {
                            setSendCodeEnabled(false);
                        }
                    }
                }
                // Also runs for programmatic edits, such as the clear icon's setText("") and the
                // prefill in initData.
                updateVerifyButton();
            }
        });

        sendCodeButton = (BaseButton) root.findViewById(R.id.yoda_sms_voice_btn_send_code);
        sendCodeButton.setText(DisplayUtils.getString(R.string.yoda_voice_query_code));
        setupView(sendCodeButton, "b_06ucgp03");

        // clearCodeView is only looked up further down, but this watcher reads it on later edits
        // only, after bindViews has finished.
        codeEditText = (BaseEditText) root.findViewById(R.id.yoda_sms_voice_editText_code);
        setupView(codeEditText, "b_7o8pvkaz");
        codeEditText.setCursorVisible(true);
        codeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // edit code texts
                if (!TextUtils.isEmpty(s.toString())) {
                    clearCodeView.setVisibility(View.VISIBLE);
                } else {
                    clearCodeView.setVisibility(View.GONE);
                }
                updateVerifyButton();
            }
        });

        clearCodeView = (BaseImageView) root.findViewById(R.id.yoda_sms_voice_clear_confirm_code);
        setupView(clearCodeView, "");
        verifyButton = (BaseButton) root.findViewById(R.id.yoda_sms_voice_btn_verify);
        setupView(verifyButton, "b_2zo66yoa");
        clearPhoneView.setOnClickListener(clickListener);
        sendCodeButton.setOnClickListener(clickListener);
        verifyButton.setOnClickListener(clickListener);
        clearCodeView.setOnClickListener(clickListener);
    }

    private void initData() {
        Bundle args = getArguments();
        // The arguments must carry "request_code"; it keys the DataCache entry read next and is
        // kept in the inherited requestCode field.
        requestCode = args.getString("request_code");

        ResultHolder callerPackage = DataCache.get(requestCode);
        // With no cached result, mobile stays null and neither branch below runs, so the buttons
        // keep their layout defaults until the user types.
        if (callerPackage == null || callerPackage.result == null) return;

        Object tmpMobile = callerPackage.result.data.get("mobile");
        if (tmpMobile != null) {
            mobile = tmpMobile.toString();
        }

        if (!TextUtils.isEmpty(mobile)) {
            // setText fires the phone watcher, which skips its checks because mobile is set; its
            // updateVerifyButton leaves verify disabled since the code is still empty.
            phoneEditText.setText(mobile);
            setSendCodeEnabled(true);
        } else {
            updateVerifyButton();
            setSendCodeEnabled(false);
            phoneEditText.setEnabled(true);
            // focus the phone input after a short delay
            phoneEditText.postDelayed(() -> focusPhoneInput(), 300);
        }
    }

    final void focusPhoneInput() {
        phoneEditText.requestFocus();
        KeyboardUtils.showKeyboard(phoneEditText);
    }

    private View.OnClickListener clickListener = VoiceFragmentClickListener.create(this);

    /**
     * Dispatches by view id for the four views registered with clickListener in bindViews.
     */
    final void handleClick(View v) {
        int id = v.getId();
        if (id == R.id.yoda_sms_voice_clear_phone) {
            phoneEditText.setText("");
        }
        else if (id == R.id.yoda_sms_voice_btn_send_code) {
            // Sending never starts here directly; only the dialog's confirm choice calls
            // sendVoiceCode.
            showVoiceTipDialog();
        }
        else if (id == R.id.yoda_sms_voice_clear_confirm_code) {
            codeEditText.setText("");
        }
        else if (id == R.id.yoda_sms_voice_btn_verify) {
            KeyboardUtils.hideKeyboard(verifyButton);
            verifyVoiceCode();
        }
    }

    final void startCountdown() {
        // Any earlier helper is stopped before being replaced, so two countdowns never update the
        // button at once.
        setSendCodeEnabled(false);
        if (countDownHelper != null) {
            countDownHelper.stop();
        }
        // 60 s countdown, ticking every second
        countDownHelper = CountDownHelper.create(60000L, 1000L, text -> setSendCodeText(text),
                () -> resetCountdown());
        countDownHelper.start();
    }

    final void setSendCodeText(String text) {
        sendCodeButton.setText(text);
    }

    private void sendVoiceCode() {
        if (isInactive()) return;
        showLoading();
        // Send stays disabled while the request is in flight; VoiceSendCallback re-enables it on
        // an unhandled error, or the countdown does after success.
        setSendCodeEnabled(false);

        HashMap<String, String> params = new HashMap<>();
        // Only a typed number is sent; a cached mobile is never added to the parameters.
        if (TextUtils.isEmpty(mobile) ) {
            params.put("mobile", phoneEditText.getText().toString());
        }
        sendRequest(params, new VoiceSendCallback(this));
    }

    /**
     * Runs a separate verification for the request code that came with a send error. Success sends
     * the voice code again, cancel re-enables send, and an error goes to handleError first. Every
     * outcome removes that nested request's cache entry.
     */
    final void verifyCaptcha(String verifyRequestCode) {
        if (isInactive()) return;

        new VerifyTypeCallback(getActivity(), new YodaResponseListener() {
            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                hideLoading();
                if (!isInactive()) {
                    sendVoiceCode();
                }
                DataCache.remove(requestCode);
            }

            @Override
            public void onCancel(String requestCode) {
                hideLoading();
                if (!isInactive()) {
                    setSendCodeEnabled(true);
                }
                DataCache.remove(requestCode);
            }

            @Override
            public void onError(String requestCode, Error error) {
                if (!isInactive()) {
                    hideLoading();
                    if (!handleError(requestCode, error, true)) {
                        setSendCodeEnabled(true);
                    }
                }
                DataCache.remove(requestCode);
            }
        }).requestVerify(verifyRequestCode);
    }

    private void verifyVoiceCode() {
        if (isInactive()) return;

        showLoading();
        // Verify stays disabled while the request is in flight. Every outcome except
        // onYodaResponse turns it back on, so after a final response it remains disabled.
        setButtonEnabled(verifyButton, false);

        final HashMap<String, String> params = new HashMap<>();
        params.put("voicecode", codeEditText.getText().toString());
        sendRequest(params, new ActionCallback() {
            @Override
            public void onNextVerify(String action, int actionCode, Bundle data) {
                hideLoading();
                if (actionCallback != null) actionCallback.onNextVerify(action, actionCode, data);
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onYodaResponse(String uuid, String data) {
                hideLoading();
                if (actionCallback != null) actionCallback.onYodaResponse(uuid, data);
            }

            @Override
            public void onReset(String action, int actionCode, Bundle data) {
                hideLoading();
                if (actionCallback != null) actionCallback.onReset(action, actionCode, data);
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onCancel(String uuid) {
                hideLoading();
                setButtonEnabled(verifyButton, true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                if (!handleError(requestCode, error, true)) {
                    setButtonEnabled(verifyButton, true);
                    // Clearing the code fires the code watcher, whose updateVerifyButton sees an
                    // empty code and disables verify again. The net result is a disabled button
                    // until a new code is typed.
                    codeEditText.setText("");
                }
            }
        });
    }

    /**
     * Called when the countdown finishes. The label is restored only while the fragment is active,
     * but send is always re-enabled.
     */
    final void resetCountdown() {
        if (countDownHelper != null) {
            countDownHelper.stop();
        }

        if (!isInactive()) {
            sendCodeButton.setText(DisplayUtils.getString(R.string.yoda_voice_query_code));
        }
        setSendCodeEnabled(true);

        // Setting the field to null lets the phone watcher treat the countdown as not running.
        countDownHelper = null;
    }

    /**
     * The two text colours only mark the enabled and disabled looks; setEnabled is what blocks
     * clicks.
     */
    void setSendCodeEnabled(boolean enabled) {
        if (enabled) {
            sendCodeButton.setEnabled(true);
            sendCodeButton.setTextColor(Color.parseColor("#666666"));
        } else {
            sendCodeButton.setEnabled(false);
            sendCodeButton.setTextColor(Color.parseColor("#B6B6B6"));
        }
    }

    private void updateVerifyButton() {
        // Verify needs a non-empty code, plus either a cached mobile or a valid typed phone. For
        // example, with no mobile, phone "123" and code "4567", isValidPhone fails and verify
        // stays disabled.
        if ((TextUtils.isEmpty(mobile) && !DisplayUtils.isValidPhone("86",phoneEditText.getText().toString())) || TextUtils.isEmpty(codeEditText.getText())) {
            setButtonEnabled(verifyButton, false);
        } else {
            setButtonEnabled(verifyButton, true);
        }
    }

    /**
     * Nothing is cleared unless haveError is true. The phone field is cleared only while it is
     * editable, and the code field is always cleared.
     */
    protected void clearInputs(boolean haveError) {
        if (!haveError) return;
        if (phoneEditText.isEnabled()) phoneEditText.setText("");
        codeEditText.setText("");
    }

    private void showVoiceTipDialog() {
        if (isInactive()) return;

        // The dialog is built once per view and reused on later sends. Outside touches cannot close
        // it, so the user must pick one of the two choices.
        if (voiceTipDialog == null) {

            FragmentActivity activity = getActivity();

            int padding = (int) DisplayUtils.dp2px(20.0F);

            LinearLayout content = new LinearLayout(activity);
            content.setOrientation(LinearLayout.VERTICAL);

            TextView tip = new TextView(activity);
            tip.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips1));
            tip.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            tip.setTextColor(0xFF000000);
            tip.setPadding(padding, padding, padding, padding);
            content.addView(tip);

            // Half the dialog padding: 20 dp gives 10 dp vertical padding for each button and a 10
            // dp bottom margin under the row.
            int btnPadding = padding >> 1;
            LinearLayout btnLayout = new LinearLayout(activity);
            btnLayout.setOrientation(LinearLayout.HORIZONTAL);
            LayoutInflater mInflater = LayoutInflater.from(activity);
            TextView wrong = (TextView) mInflater.inflate(R.layout.yoda_button_effective_other_confirm, null);
            wrong.setTextColor(UiConfigManager.getInstance().getThemeColor());
            wrong.setPadding(padding, btnPadding, padding, btnPadding);
            wrong.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            wrong.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips3_inconvenient));
            // The "inconvenient" choice only closes the dialog, while the "convenient" one below
            // also sends the code.
            wrong.setOnClickListener(v -> dismissTipDialog(v));
            btnLayout.addView(wrong);

            TextView right = (TextView) mInflater.inflate(R.layout.yoda_button_effective_other_confirm, null);
            right.setTextColor(UiConfigManager.getInstance().getThemeColor());
            right.setPadding(padding, btnPadding, padding, btnPadding);
            right.setText(DisplayUtils.getString(R.string.yoda_voice_user_tips2_convenient));
            right.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            right.setOnClickListener(v -> dismissTipAndSend(v));
            btnLayout.addView(right);

            LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The button row is right-aligned inside the vertical content, below the tip text.
            lps.gravity = Gravity.RIGHT;
            lps.bottomMargin = btnPadding;
            content.addView(btnLayout, lps);

            voiceTipDialog = new AlertDialog.Builder(activity).setView(content).create();
            voiceTipDialog.setCanceledOnTouchOutside(false);
        }

        voiceTipDialog.show();
    }

    private void dismissTipDialog(View view) {
        voiceTipDialog.dismiss();
    }

    private void dismissTipAndSend(View view) {
        voiceTipDialog.dismiss();
        sendVoiceCode();
    }

    final void showTipAfterSend() {
        tipAfterSendView.setVisibility(View.VISIBLE);
    }

    /**
     * The helper is stopped and cleared only while it is running; a helper that has already
     * finished is left in place.
     */
    void stopCountdown() {
        if (countDownHelper != null && countDownHelper.isRunning()) {
            countDownHelper.stop();
            countDownHelper = null;
        }
    }

    /** The page came to the front: inputs left from an earlier try are cleared. */
    @Override
    protected void onShown(boolean showKeyboard) {
        // Guards calls that arrive before the views are bound; showKeyboard is passed as
        // clearInputs' haveError flag.
        if (phoneEditText != null) {
            clearInputs(showKeyboard);
        }
    }

    @Override
    void release() {
        // Stopping the countdown keeps its tick and finish callbacks from touching a send button
        // whose view is being released.
        stopCountdown();
        // The dialog belongs to the current activity, so it is dropped with the view and rebuilt
        // on the next send.
        if (voiceTipDialog != null) {
            voiceTipDialog.dismiss();
            voiceTipDialog = null;
        }
    }
}
