/*
 * Receives the results of the ID-card submit. Every branch first hides the fragment's loading
 * indicator. Next-verify, reset, response and cancel results are passed on unchanged to the
 * fragment's actionCallback if it is set. Errors that handleSpecialError accepts are shown as a
 * toast and clear the ID input. Any other error goes to handleError, and is forwarded to
 * actionCallback only when handleError returns false.
 */
package com.meituan.android.yoda.fragment;

import android.os.Bundle;

import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.DisplayUtils;

class CompleteIDCardFragmentSubmitCallback implements ActionCallback {
    final CompleteIDCardFragment fragment;

    CompleteIDCardFragmentSubmitCallback(CompleteIDCardFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNextVerify(String requestCode, int action, Bundle data) {
        fragment.hideLoading();
        if (fragment.actionCallback != null) {
            fragment.actionCallback.onNextVerify(requestCode, action, data);
        }
    }

    @Override
    public void onReset(String requestCode, int action, Bundle data) {
        fragment.hideLoading();
        if (fragment.actionCallback != null) {
            fragment.actionCallback.onReset(requestCode, action, data);
        }
    }

    @Override
    public void onYodaResponse(String requestCode, String jsonStr) {
        fragment.hideLoading();
        if (fragment.actionCallback != null) {
            fragment.actionCallback.onYodaResponse(requestCode, jsonStr);
        }
    }

    @Override
    public void onCancel(String requestCode) {
        fragment.hideLoading();
        if (fragment.actionCallback != null) {
            fragment.actionCallback.onCancel(requestCode);
        }
    }

    @Override
    public void onError(String requestCode, Error error) {
        fragment.hideLoading();
        // The special error path keeps the user on this page with an empty input for a new
        // attempt, and does not forward the error.
        if (fragment.handleSpecialError(requestCode, error)) {
            DisplayUtils.showToast(fragment.getActivity(), error.message);
            fragment.idInput.clear();
        } else if (!fragment.handleError(requestCode, error, true)) {
            if (fragment.actionCallback != null) {
                fragment.actionCallback.onError(requestCode, error);
            }
        }
    }
}
