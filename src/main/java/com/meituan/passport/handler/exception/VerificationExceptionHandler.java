/*
 * Consumes an error only when its data parses as a JSON object holding the key; anything else,
 * data that fails to parse included, goes unchanged to the next link.
 */
package com.meituan.passport.handler.exception;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles the passport server's answers that ask for a verification: those whose data carries
 * a "request_code". The code, empty when the server gave none, goes to the callback, which runs
 * the verification. Other errors go on.
 */
public class VerificationExceptionHandler extends ExceptionHandler {
    private final ResolveCallback callback;

    public VerificationExceptionHandler(FragmentActivity activity, ResolveCallback callback) {
        super(activity);
        this.callback = callback;
    }

    @Override
    protected Throwable handleThrowable(Throwable e) {
        if (!(e instanceof ApiException) || ((ApiException) e).data == null) {
            return e;
        }
        try {
            JSONObject data = new JSONObject(((ApiException) e).data);
            // Checking has first matters: optString alone would turn a missing key into an empty
            // string and so consume every JSON answer.
            if (!data.has("request_code")) {
                return e;
            }
            // The callback has to be non-null, since it is called without a check from inside the
            // chain.
            callback.onResolved(data.optString("request_code"));
            return null;
        } catch (JSONException notJson) {
            return e;
        }
    }

    /**
     * Gets the verification's request code.
     */
    public interface ResolveCallback {
        void onResolved(String requestCode);
    }
}
