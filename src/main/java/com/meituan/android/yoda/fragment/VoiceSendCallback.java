/*
 * Receives the result of a voice-code send for one VoiceFragment. On success it starts the
 * countdown, focuses the code field and reveals the after-send tip. On failure, handleError may
 * consume the error; if it does not, a request code in the error starts verifyCaptcha and
 * otherwise the send button is re-enabled.
 */
package com.meituan.android.yoda.fragment;

import android.text.TextUtils;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;
import com.meituan.android.yoda.util.KeyboardUtils;

class VoiceSendCallback implements ResultCallback<YodaResult> {

    final VoiceFragment fragment;

    VoiceSendCallback(VoiceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String uuid, YodaResult result) {
        fragment.hideLoading();
        if (!fragment.isInactive()) {
            DisplayUtils.showMessageRes(fragment.getActivity(), R.string.yoda_sms_send_confirm_complete_tip);
            fragment.startCountdown();
            fragment.codeEditText.requestFocus();
            fragment.showTipAfterSend();
            // The keyboard opens 200 ms after focus is requested, through focusCodeInput.
            fragment.postDelayed(() -> focusCodeInput(), 200);
        } else {
            DisplayUtils.showToast(fragment.getActivity(), DisplayUtils.getDataError().message);
        }
    }

    final void focusCodeInput() {
        KeyboardUtils.showKeyboard(fragment.codeEditText);
    }

    @Override
    public void onError(String uuid, Error error) {
        fragment.hideLoading();

        // A true result means the fragment has fully dealt with the error, so the send button
        // stays as it is.
        if (fragment.handleError(uuid, error, true)) {
            return;
        }

        if (!fragment.isInactive()) {
            // A non-empty request code leads to a nested verification whose success resends the
            // code; without one, the user can simply press send again.
            if (!TextUtils.isEmpty(error.requestCode)) {
                fragment.verifyCaptcha(error.requestCode);
            } else {
                fragment.setSendCodeEnabled(true);
            }
        }
    }
}
