/*
 * Submits a typed captcha under id 1 with its code, fetches the final response from the notify
 * URL, and turns the first reply's data into a next-verify, response-code or empty-response call,
 * in the same way as BehaviorCallback. It differs in which request code it reports under. Most
 * paths call the listener without a null check, so a non-null listener is required.
 */
package com.meituan.android.yoda.callbacks;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.ActionCallback;
import com.meituan.android.yoda.interfaces.ResultCallback;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.util.DisplayUtils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;

public final class CaptchaCallback extends ActivityCallback {

    private static final String TAG = "b";
    private String captchaCode;
    private String token;

    public CaptchaCallback(FragmentActivity context, ActionCallback listener, String captchaCode, String token) {
        super(context);
        this.listener = listener;
        this.captchaCode = captchaCode;
        this.token = token;
    }

    /**
     * The result string is sent in the request-code slot of the submission. The requestCode
     * argument, when it is not empty, is the code used in the final report.
     */
    @Override
    public void onVerifyResult(final String requestCode, final String result) {
        HashMap<String, String> additional = new HashMap<>();
        additional.put("captchacode", captchaCode);

        NetworkHelper.getInstance().sendWithResult(TAG, 1, token, result, "0", additional, new ResultCallback<YodaResult>() {
            @Override
            public void onSuccess(final String pRequestCode, final YodaResult result) {
                sendRequest(pRequestCode, new ResultCallback<ResponseBody>() {
                    @Override
                    public void onSuccess(final String pRequestCode, ResponseBody result1) {
                        boolean isReportedResult = false;
                        if (result.data != null) {
                            Object nextVerifyMethodId = result.data.get("nextVerifyMethodId");
                            int nextMethodId;
                            if (nextVerifyMethodId != null) {
                                // A return of -2147483647 means the id did not parse, and the code
                                // then falls back to response_code.
                                nextMethodId = DisplayUtils.parseIntOrDefault(nextVerifyMethodId.toString(), -2147483647);
                                if (nextMethodId != -2147483647) {
                                    isReportedResult = true;
                                    // onNextVerify always uses the code returned by the network,
                                    // unlike the response calls below.
                                    listener.onNextVerify(pRequestCode, nextMethodId, null);
                                } else {
                                    nextVerifyMethodId = null;
                                }
                            }

                            if (nextVerifyMethodId == null) {
                                Object kittyResult = result.data.get("response_code");
                                if (kittyResult != null) {
                                    isReportedResult = true;
                                    // requestCode here is the onVerifyResult argument, not the
                                    // network one. onVerifyResult("", …) therefore reports under
                                    // pRequestCode.
                                    if (TextUtils.isEmpty(requestCode)) {
                                        listener.onYodaResponse(pRequestCode, kittyResult.toString());
                                    } else {
                                        listener.onYodaResponse(requestCode, kittyResult.toString());
                                    }
                                }
                            }
                        }
                        // Reached with null data or with neither key present, and it uses the same
                        // choice of code as above.
                        if (!isReportedResult) {
                            if (TextUtils.isEmpty(requestCode)) {
                                listener.onYodaResponse(pRequestCode, "");
                            } else {
                                listener.onYodaResponse(requestCode, "");
                            }
                        }

                    }

                    @Override
                    public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                        if (listener != null) {
                            listener.onError(requestCode, error);
                        }
                    }
                });
            }

            @Override
            public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                listener.onError(requestCode, error);
            }
        });
    }
}
