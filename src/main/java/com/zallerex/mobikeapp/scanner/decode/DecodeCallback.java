/*
 * Events a decoder reports back: start, decoded text, success with timing, failure and retry.
 */
package com.zallerex.mobikeapp.scanner.decode;

public interface DecodeCallback {

    void onStart();

    void onResult(String result);

    void onSuccess(boolean isDSP, long costTimeMs, String result);

    void onFailure();

    void onRetry();
}
