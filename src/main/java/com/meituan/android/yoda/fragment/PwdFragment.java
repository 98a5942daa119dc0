/*
 * Shows a password step: a masked, numeric, six-character input that enables the next button once
 * it is complete. On submit, the full input string is sent under "payhash" through sendRequest.
 * The ForwardingCallback passes each outcome to actionCallback and decides whether the button
 * comes back.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.model.behavior.BehaviorRecorder;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.TextInputView;

import java.util.HashMap;

public final class PwdFragment extends BaseFragment {

    private BaseButton nextButton;
    private TextInputView passwordInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must carry "request_code", because getArguments() is dereferenced without a
        // check.
        requestCode = getArguments().getString("request_code");

        // Only a top-level fragment is retained, since Android rejects setRetainInstance on nested
        // fragments.
        if (getParentFragment() == null) {
            setRetainInstance(true);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.yoda_fragment_pwd, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nextButton = (BaseButton) view.findViewById(R.id.yoda_pwd_btn_next);
        setupView(nextButton, "b_2zo66yoa");
        nextButton.setOnClickListener(this::onNextClick);

        passwordInput = (TextInputView) view.findViewById(R.id.yoda_pwd_textInputView);
        setupView(passwordInput, "b_ydwuc8q0");
        // When the input is complete, updateNextButton runs. Each change is recorded through
        // BehaviorRecorder.
        passwordInput.setMaxLength(6).setPasswordMode().setNumberInput().disableCopyPaste().setAutoFocus(true)
                .setOnCompleteListener(this::updateNextButton).setOnInputListener(this::fillInput);

        bindChooseOtherType(view, R.id.yoda_pwd_choose_other_type, "b_eidl1in8", null);

        postDelayed(this::focusInput, 200);
    }

    private void onNextClick(View view) {
        submitPassword();
    }

    /**
     * When the button becomes enabled, focus moves to it so it can be pressed at once.
     */
    private void updateNextButton(Boolean nextEnabled) {
        setButtonEnabled(nextButton, nextEnabled);
        if (nextEnabled) {
            nextButton.requestFocus();
        }
    }

    final void fillInput(String pw) {
        //输入 pw
        BehaviorRecorder.record(passwordInput, pw);
    }

    final void focusInput() {
        passwordInput.requestFocus();
    }

    /**
     * The button stays disabled until a callback arrives. onSuccess, onFailure and onCancel
     * re-enable it, onYodaResponse leaves it disabled, and onError either leaves it to handleError
     * or clears the input.
     */
    private void submitPassword() {
        showLoading();
        setButtonEnabled(nextButton, false);

        HashMap<String, String> extParams = new HashMap<>();
        extParams.put("payhash", passwordInput.getFullStr());
        sendRequest(extParams, new ForwardingCallback() {
            @Override
            public void onSuccess(String requestCode, int responseCode, Bundle verifyResult) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onSuccess(requestCode, responseCode, verifyResult);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onFailure(String requestCode, int responseCode, Bundle extInfo) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onFailure(requestCode, responseCode, extInfo);
                }
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onYodaResponse(String responseCode, String extInfo) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(responseCode, extInfo);
                }
            }

            @Override
            public void onCancel(String requestCode) {
                hideLoading();
                setButtonEnabled(nextButton, true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();

                // A false result means the base handleError did not take the error, so the input
                // is wiped and focused again for a fresh attempt.
                if (!handleError(requestCode, error, true)) {
                    // 出错了. 把输入框清空, 按钮禁用.
                    setButtonEnabled(nextButton, false);
                    resetInput();
                    passwordInput.requestFocus();
                }
            }
        });
    }

    private void resetInput() {
        passwordInput.clear();
        setButtonEnabled(nextButton, false);
    }

    @Override
    protected void onShown(boolean isVisibleToUser) {
        if (isVisibleToUser) {
            // this fragment is in view
            passwordInput.clear();
        }
    }

    @Override
    void release() {
        if (nextButton != null) {
            nextButton.setOnClickListener(null);
        }

        if (passwordInput != null) {
            passwordInput.release();
        }
    }

    @Override
    int getType() {
        return 18;
    }

    @Override
    String getPageId() {
        return "c_gw10k5yb";
    }

    @Override
    protected int getMode() {
        return 0;
    }
}
