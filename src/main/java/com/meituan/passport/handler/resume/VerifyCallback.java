/*
 * Hands a verification token back to YodaVerifyHandler once VerificationExceptionHandler resolves
 * it. The callback holds the handler, the failing ApiException and the activity, and passes all
 * three to startYodaVerify along with the token.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.exception.VerificationExceptionHandler;

final class VerifyCallback implements VerificationExceptionHandler.ResolveCallback {

    private final YodaVerifyHandler handler;
    private final ApiException exception;
    private final FragmentActivity activity;

    private VerifyCallback(YodaVerifyHandler handler, ApiException exception, FragmentActivity activity) {
        this.handler = handler;
        this.exception = exception;
        this.activity = activity;
    }

    /**
     * Static factory and the only way to build an instance, because the constructor is private.
     */
    public static VerificationExceptionHandler.ResolveCallback create(YodaVerifyHandler handler, ApiException exception,FragmentActivity activity) {
        return new VerifyCallback(handler, exception, activity);
    }

    @Override
    public void onResolved(String param) {
        // startYodaVerify treats an empty param as nothing to verify and completes the handler's
        // result stream.
        handler.startYodaVerify(exception, activity, param);
    }


}
