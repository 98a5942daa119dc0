/*
 * Sends the password-reset request. start builds a token-wrapped observable from
 * ResetPasswordFunction and runs it through ObservableLoader with an exception chain and the
 * caller's callback. callResetPasswordV2 supplies the open-API call from the request's fields and
 * the two strings it receives.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.FragmentExceptionHandler;
import com.meituan.passport.handler.exception.FragmentRetryHandler;
import com.meituan.passport.pojo.Result;
import com.meituan.passport.pojo.request.MobileTicketRequest;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.RequestUtils;

public class ResetPasswordService extends BaseRequestService<MobileTicketRequest, Result> {
    @Override
    protected void start() {
        FragmentActivity fragmentActivity = getActivity();
        // Skipped entirely when the activity is gone or finishing or no request is set, so no
        // callback fires.
        if (fragmentActivity != null && request != null) {
            rx.Observable observable = RequestUtils.requestWithToken(ResetPasswordFunction.create(this));
            // Built inline, it has the same shape as buildActivityErrorHandler(activity): a
            // FragmentExceptionHandler followed by a FragmentRetryHandler, both sharing the
            // current converter.
            ExceptionHandler errorHandler = HandlerChain.create().add(new FragmentExceptionHandler(
                    fragmentActivity, getConverter())).add(new FragmentRetryHandler(
                    fragmentActivity, getConverter())).build();

            ObservableLoader.create().setExceptionHandler(errorHandler).setObservable(observable)
                    .setCallback(getCallback()).start();
        }
    }

    /**
     * The field map goes first here, followed by the encrypted password and key version passed in
     * by ResetPasswordFunction.
     */
    rx.Observable callResetPasswordV2(String newServerEncryptedPsw, String newServerPubKeyVersion) {
        return ApiHelper.getOpenApi().resetPasswordV2(request.getFieldMap(), newServerEncryptedPsw, newServerPubKeyVersion);
    }

}
