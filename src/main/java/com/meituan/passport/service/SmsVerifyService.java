/*
 * Completes an SMS-code login or signup. The constructor keeps the earlier SMS step's result and a
 * session token. Given a live activity and an SmsVerifyResult, start builds the success callback,
 * a resume chain and an error chain, wraps SmsVerifyFunction in requestWithToken and runs it all
 * through ObservableLoader. callMobileLoginV3 then builds the mobile-login call from the request
 * fields, the result's responseCode and, when risk control was on at start, the risk parameter.
 */
package com.meituan.passport.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.LoginRiskConfig;
import com.meituan.passport.R;
import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.exception.monitor.UserCallbacks;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.resume.AccountRequests;
import com.meituan.passport.handler.resume.CallbackResumeHandler;
import com.meituan.passport.handler.resume.ErrorResumeHandler;
import com.meituan.passport.handler.resume.IdentifyConfirmHandler;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.SmsLoginRequest;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.pojo.response.SmsVerifyResult;
import com.meituan.passport.successcallback.SmsSuccessCallback;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.FaceCollectHelper;
import com.meituan.passport.utils.RequestUtils;

/**
 * 手机登录请求
 */
public class SmsVerifyService extends BaseRequestService<SmsLoginRequest, User> {

    /**
     * Must be an SmsVerifyResult for start to send anything; its action sets the default
     * callback's mode, the monitor flag and the loading text.
     */
    private SmsResult smsResult;
    /**
     * Handed to AccountRequests together with code 200.
     */
    private String sessionToken;

    public SmsVerifyService(SmsResult smsResult, String sessionToken) {
        this.smsResult = smsResult;
        this.sessionToken = sessionToken;
    }

    @Override
    protected void start() {
        ResultCallback2<User> successCallback = getCallback();
        FragmentActivity activity = getActivity();
        // Sampled once per start and bound into SmsVerifyFunction, so the flag stays fixed for
        // this request.
        boolean loginRiskControlFlag = LoginRiskConfig.isRiskControlEnabled();
        // The instanceof test also rejects a null result; when any condition fails, start returns
        // without a request or callback.
        if (activity != null && smsResult != null && smsResult instanceof SmsVerifyResult) {
            if (successCallback == null) {
                // Default callback when none is set, with auto close turned off; it stays local,
                // so getCallback() in the handlers below still returns the caller's value,
                // possibly null.
                successCallback = new SmsSuccessCallback(activity, smsResult.action);
                ((SmsSuccessCallback) successCallback).setAutoClose(false);
            }
            // Locked here before the request's values are read for the handlers and the call.
            request.lockParams();
            // 请求带有 needIdentifyConfirm 参数时, 使用带手机号信息的处理器
            IdentifyConfirmHandler identifyHandler;
            // A needIdentifyConfirm extra selects the handler that carries the phone number,
            // country code, the "dynamic" type and the callback; without it, a bare handler is
            // used.
            if (request.getExtraParam("needIdentifyConfirm") != null) {
                identifyHandler = new IdentifyConfirmHandler(
                        activity,
                        request.mobile.getValue().number,
                        request.mobile.getValue().countryCode,
                        "dynamic",
                        getCallback());
            } else {
                identifyHandler = new IdentifyConfirmHandler(
                        activity);
            }
            // Holds AccountRequests (phone number, code 200, session token), then
            // CallbackResumeHandler, then the identify handler chosen above.
            ErrorResumeHandler bindPhoneHandler = HandlerChain.create()
                    .add(new AccountRequests(activity,
                            request.mobile.getValue().number, 200, sessionToken))
                    .add(new CallbackResumeHandler(activity, getCallback(), getFallbackCallback()))
                    .add(identifyHandler).build();
            rx.Observable observable = RequestUtils.requestWithToken(SmsVerifyFunction.create(this, loginRiskControlFlag));


            // The monitor gets true only for action 3, which also selects the signup loading text;
            // e.g. action 3 gives passport_signup_loading and true, any other action gives
            // passport_login_loading and false.
            ObservableLoader.create().setResumeHandler(bindPhoneHandler).setExceptionHandler(buildActivityErrorHandler(activity, 200))
                    .setFragmentManager(activity.getSupportFragmentManager()).setObservable(observable).setCallback(successCallback).setFaceCollectService(FaceCollectHelper.createFaceCollectService(
                            activity,
                            getFallbackCallback()))
                    .setMonitor(UserCallbacks.createBooleanCallback(
                            smsResult.action == 3))
                    .setLoadingText(smsResult.action == 3 ? R.string.passport_signup_loading : R.string
                            .passport_login_loading).start();
        }
    }

    /**
     * Casts smsResult to SmsVerifyResult, which start has already checked; with the flag off the
     * risk argument is an empty string, otherwise it is
     * String.valueOf(LoginRiskConfig.getRiskParam()).
     */
    rx.Observable callMobileLoginV3(boolean loginRiskControlFlag, String newServerEncryptedPsw, String newServerPubKeyVersion) {
        return ApiHelper.getAccountApi().mobileLoginv3(request.getFieldMap(),
                ((SmsVerifyResult) smsResult).responseCode, newServerEncryptedPsw, newServerPubKeyVersion, loginRiskControlFlag ? String.valueOf(LoginRiskConfig.getRiskParam()) : "");
    }

}
