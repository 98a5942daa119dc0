/*
 * Handles the birthday page's prompt load. On success it waits 300 ms, then focuses the birthday
 * input and shows the keyboard. On error it hands the error to the fragment's handleError with
 * false.
 */
package com.meituan.android.yoda.fragment;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.KeyboardUtils;

class CompleteBirthdayFragmentPromptCallback implements ResultCallback<YodaResult> {
    final CompleteBirthdayFragment fragment;

    CompleteBirthdayFragmentPromptCallback(CompleteBirthdayFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onSuccess(String requestCode, final YodaResult yodaResult) {
        // Focus the input and show the keyboard after a short delay.
        fragment.postDelayed(this::focusInput, 300L);
    }

    /**
     * Runs on the fragment's delayed post, so birthdayInput has already been assigned in
     * onViewCreated.
     */
    final void focusInput() {
        fragment.birthdayInput.requestFocus();
        KeyboardUtils.showKeyboard(fragment.birthdayInput);
    }

    @Override
    public void onError(String requestCode, Error error) {
        fragment.handleError(requestCode, error, false);
    }
}
