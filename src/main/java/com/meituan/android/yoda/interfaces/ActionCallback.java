/*
 * Adds step-level events to the plain response listener. The two defaults turn a step's success or
 * failure into the final-answer calls, so an implementer only has to add onReset and onNextVerify.
 */
package com.meituan.android.yoda.interfaces;

import android.os.Bundle;

import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;

/**
 * A verification page's listener: besides the final answer, a step that passed or failed, a
 * reset of the flow and the next verification type the server asks for.
 */
public interface ActionCallback extends YodaResponseListener {

    /** A step passed; a listener that only hears the final answer gets its response code. */
    default void onSuccess(String requestCode, int responseCode, Bundle verifyResult) {
        // The code is read from the bundle's "response_code" entry, and a null bundle passes null.
        onYodaResponse(requestCode, verifyResult == null ? null : verifyResult.getString("response_code"));
    }

    /** A step failed; a listener that only hears the final answer gets it as an error. */
    default void onFailure(String requestCode, int responseCode, Bundle extInfo) {
        // The Error keeps the int response code even when extInfo is null; only the message
        // becomes null then.
        onError(requestCode, new Error(responseCode, extInfo == null ? null : extInfo.getString("message")));
    }

    void onReset(String requestCode, int reset, Bundle options);

    void onNextVerify(String requestCode, int nextVerifyId, Bundle options);
}
