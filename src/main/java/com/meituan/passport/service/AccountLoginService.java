/*
 * Runs the account-and-password login request. start assembles a resume-handler chain for
 * recoverable error responses, an exception-handler chain, a success callback and a
 * face-collection service. It hands them, with a token-wrapped observable built from
 * AccountLoginFunction, to ObservableLoader, which runs the request. callLoginV7 and its variants
 * turn the request's field map into the account API's loginv7 call. The code 100 is passed alike
 * to AccountRequests, the exception chain and the monitor.
 */
package com.meituan.passport.service;

import android.support.annotation.RestrictTo;
import android.support.v4.app.FragmentActivity;

import com.meituan.passport.R;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.FaceCollectHelper;
import com.meituan.passport.utils.RequestUtils;
import com.meituan.passport.exception.monitor.UserCallbacks;
import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.resume.AccountRequests;
import com.meituan.passport.handler.resume.BindPhoneHandler;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.handler.resume.YodaVerifyHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.MobilePasswordRequest;
import com.meituan.passport.successcallback.DefaultSuccessCallback;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class AccountLoginService extends BaseRequestService<MobilePasswordRequest, User> {

    @Override
    protected void start() {
        // getActivity yields null when the host is gone or finishing; in that case, or without a
        // request, nothing is sent and no callback fires.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null && request != null) {
            // request.mobile.getValue() is dereferenced without a check, so the mobile field must
            // already hold a value when start runs; the chain below reads the number and country
            // code from it.
            String mobile = request.mobile.getValue().number;
            // 异常处理 链
            ErrorResumeHandler errorResumeHandler = HandlerChain.create().add(new YodaVerifyHandler(fragmentActivity, AccountLoginYodaListener.create(this)))
                    .add(new AccountRequests(fragmentActivity, mobile, 100)).add(new CallbackResumeHandler(fragmentActivity, getCallback(), getFallbackCallback()))
                    .add(new IdentifyConfirmHandler(fragmentActivity, request.mobile.getValue().number, request.mobile.getValue().countryCode,
                            "account", getCallback()))
                    .add(new BindPhoneHandler(fragmentActivity)).build();
            // The resume chain was built before this point, so its CallbackResumeHandler and
            // IdentifyConfirmHandler received getCallback() as it was then, possibly null, not the
            // default stored below.
            ResultCallback2<User> successCallback = getCallback();
            if (successCallback == null) {
                // Without a caller-supplied callback, a DefaultSuccessCallback is created and
                // stored through setCallback, so later getCallback() calls return it.
                successCallback = new DefaultSuccessCallback(fragmentActivity);
                setCallback(successCallback);
            }

            // Everything goes to ObservableLoader: the resume chain, an exception chain built with
            // code 100, the support FragmentManager, the token-wrapped login observable, the
            // success callback, a monitor also keyed by 100, the login loading text and a
            // face-collection service using the fallback callback; start() triggers the run.
            ObservableLoader.create().setResumeHandler(errorResumeHandler).setExceptionHandler(buildActivityErrorHandler(fragmentActivity, 100))
                    .setFragmentManager(fragmentActivity.getSupportFragmentManager()).setObservable(RequestUtils.requestWithToken(AccountLoginFunction.create(this))).setCallback(successCallback).
                    setMonitor(UserCallbacks.createIntCallback(100)).setLoadingText(R.string.passport_login_loading).setFaceCollectService(FaceCollectHelper.createFaceCollectService(
                            fragmentActivity, getFallbackCallback())).start();
        }
    }

    /**
     * Issues loginv7 with the request's field map plus the given encrypted password, key version,
     * device id and guest id; request is read unguarded, so it must be set.
     */
    rx.Observable callLoginV7(String encryptedPsw, String pubKeyVersion, String deviceId, String guestId) {
        return ApiHelper.getAccountApi().loginv7(request.getFieldMap(), encryptedPsw, pubKeyVersion, deviceId, guestId);
    }

    /**
     * Wraps AccountLoginExtraFunction, which carries the device and guest ids, in
     * requestWithToken, giving a token-wrapped observable with those ids bound.
     */
    rx.Observable buildLoginCall(String deviceId, String guestId) {
        return RequestUtils.requestWithToken(AccountLoginExtraFunction.create(this, deviceId, guestId));
    }

    /**
     * The same loginv7 call as callLoginV7, but with empty strings for the encrypted password and
     * key version, so only the field map and the two ids vary.
     */
    rx.Observable callLoginV7Short(String deviceId, String guestId) {
        return ApiHelper.getAccountApi().loginv7(request.getFieldMap(), "", "", deviceId, guestId);
    }


}
