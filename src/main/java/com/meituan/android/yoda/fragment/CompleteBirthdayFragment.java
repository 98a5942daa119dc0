/*
 * Runs a birthday verification page: the user types into an edit text, and the clear and verify
 * buttons follow the text length. Verify is enabled only at exactly eight characters. Submitting
 * sends the text as "birthday" through sendRequest. setInputEnabled locks the input and sets
 * inputLocked while the request runs, so text changes cannot re-enable the button. The prompt load
 * is handled by CompleteBirthdayFragmentPromptCallback, which focuses the input once it succeeds.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.widget.view.BaseButton;
import com.meituan.android.yoda.widget.view.BaseEditText;

import java.util.HashMap;

/**
 * Fragment for birthday verification
 */
public class CompleteBirthdayFragment extends BaseFragment {

    BaseEditText birthdayInput;
    private View clearButton;
    private BaseButton verifyButton;
    /**
     * This is true while a submit is pending. Only setInputEnabled changes it.
     */
    private boolean inputLocked = false;

    @Override
    int getType() {
        return 89;
    }

    @Override
    String getPageId() {
        return "c_9wa9xv1c";
    }

    @Override
    protected int getMode() {
        return 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.yoda_fragment_completebirthday, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        //view initialization
        birthdayInput = view.findViewById(R.id.yoda_completebirthday_editText);
        setupView(birthdayInput, "b_e6zw369p");

        clearButton = view.findViewById(R.id.yoda_completebirthday_clear_phone);

        //set event listeners
        birthdayInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every text change refreshes the clear and verify buttons.
                updateButtonStates();
            }
        });

        clearButton.setOnClickListener(CompleteBirthdayFirstClickListener.create(this));

        verifyButton = view.findViewById(R.id.yoda_completebirthday_verify_next);
        verifyButton.setOnClickListener(CompleteBirthdaySecondClickListener.create(this));
        setupView(verifyButton, "b_2zo66yoa");

        // Tapping the other-type option also drops focus from the birthday input.
        bindClick(view, R.id.yoda_completebirthday_choose_other_type, "b_eidl1in8", this::clearFocus);

        // Runs after birthdayInput is assigned, because the prompt callback focuses it.
        loadInitialData();
    }

    final void onClearClick(View view) {
        birthdayInput.setText("");
    }

    final void onNextClick(View view) {
        submitBirthday();
    }

    @Override
    void release() {

    }

    final void clearFocus() {
        if (birthdayInput != null) {
            birthdayInput.clearFocus();
        }
    }

    private void loadInitialData() {
        loadData(new CompleteBirthdayFragmentPromptCallback(this));
    }

    private void submitBirthday() {
        showLoading();
        // Disables the verify button and the edit text and raises inputLocked before the request.
        // The callbacks below unlock them.
        setInputEnabled(false);
        HashMap<String, String> params = new HashMap<>();
        params.put("birthday", birthdayInput.getText().toString());
        sendRequest(params, new ActionCallback() {
            @Override
            public void onNextVerify(String requestCode, int action, Bundle data) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onNextVerify(requestCode, action, data);
                }
                setInputEnabled(true);
            }

            @Override
            public void onReset(String requestCode, int action, Bundle data) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onReset(requestCode, action, data);
                }
                setInputEnabled(true);
            }

            // Unlike the next-verify and reset branches, this one leaves the input locked.
            @Override
            public void onYodaResponse(String requestCode, String jsonStr) {
                hideLoading();
                if (actionCallback != null) {
                    actionCallback.onYodaResponse(requestCode, jsonStr);
                }
            }

            // A cancel is not forwarded to actionCallback; it only hides loading and unlocks the
            // input.
            @Override
            public void onCancel(String requestCode) {
                hideLoading();
                setInputEnabled(true);
            }

            @Override
            public void onError(String requestCode, Error error) {
                hideLoading();
                // Only when handleError does not take the error is the input unlocked and cleared
                // for a new attempt. Otherwise it stays locked.
                if (!handleError(requestCode, error, true)) {
                    setInputEnabled(true);
                    birthdayInput.setText("");
                }
            }
        });
    }

    private void updateButtonStates() {
        // While locked, text changes (such as a setText from onShown) leave both buttons as they
        // are.
        if (inputLocked) {
            return;
        }
        if (birthdayInput.getText().length() > 0) {
            clearButton.setVisibility(View.VISIBLE);
        } else {
            clearButton.setVisibility(View.GONE);
        }
        // The verify button is enabled only once eight characters are entered.
        if (birthdayInput.getText().length() == 8) {
            setButtonEnabled(verifyButton, true);
        } else {
            setButtonEnabled(verifyButton, false);
        }
    }

    private void setInputEnabled(boolean enabled) {
        // The lock flag is the inverse of enabled, so the button and edit text always change
        // together with it.
        this.inputLocked = !enabled;
        setButtonEnabled(verifyButton, enabled);
        birthdayInput.setEnabled(enabled);
    }

    @Override
    protected void onShown(boolean isLoading) {
        // When the flag is true, the text is cleared. That in turn runs updateButtonStates through
        // the text watcher.
        if (isLoading) {
            birthdayInput.setText("");
        }
    }

}
