/*
 * Three callbacks, each carrying the request code, so one listener can tell several verifications
 * apart.
 */
package com.meituan.android.yoda;

import com.meituan.android.yoda.retrofit.Error;

/**
 * What a caller of the verification hears back: the request code with the server's result once
 * the user passed, a cancel, or an error.
 */
public interface YodaResponseListener {

    void onYodaResponse(String requestCode, String result);

    void onCancel(String requestCode);

    void onError(String requestCode, Error error);
}
