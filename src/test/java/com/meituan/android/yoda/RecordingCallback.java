/*
 * Captures what a verification flow reports to its ActionCallback, so tests can assert on it
 * afterwards. requestCode holds the code from the latest answer, error or next-verify call, and
 * the other fields hold the matching payload.
 */
package com.meituan.android.yoda;

import android.os.Bundle;

import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.retrofit.Error;

/** A flow listener for the tests: keeps the answer, the error and the next type asked for. */
public class RecordingCallback implements ActionCallback {
    public String requestCode;
    public String response;
    public Error error;
    public int nextType;

    @Override
    public void onYodaResponse(String code, String result) {
        requestCode = code;
        response = result;
    }

    @Override
    public void onCancel(String code) {
        // These tests never expect a cancel or a reset, so both fail at once with an
        // AssertionError.
        throw new AssertionError("cancelled");
    }

    @Override
    public void onError(String code, Error e) {
        requestCode = code;
        error = e;
    }

    @Override
    public void onReset(String code, int reset, Bundle options) {
        throw new AssertionError("reset");
    }

    @Override
    public void onNextVerify(String code, int type, Bundle options) {
        requestCode = code;
        nextType = type;
    }

    /** Whether an answer or an error came. */
    public boolean answered() {
        // nextType does not count here, so waiting on answered() after a next-verify call runs
        // until the wait's limit.
        return response != null || error != null;
    }
}
