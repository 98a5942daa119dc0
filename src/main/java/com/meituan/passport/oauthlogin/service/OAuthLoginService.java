/*
 * Sends the third-party login. start() passes callOAuthLogin to RequestUtils.requestWithToken as
 * the function that turns a fingerprint and identity token into the call. An ObservableLoader then
 * runs the resulting observable with the activity's error handler and fragment manager, and
 * reports the User to the callback that was set. The request's value must already hold the
 * OAuthResponse when that call is built.
 */
package com.meituan.passport.oauthlogin.service;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.pojo.User;
import com.meituan.passport.pojo.request.GenericParamRequest;
import com.meituan.passport.service.BaseRequestService;
import com.meituan.passport.utils.ApiHelper;
import com.meituan.passport.utils.RequestUtils;

import rx.Observable;

/**
 * Signs in with a third-party platform's authorization: the passport server answers the user
 * bound to that platform account.
 */
public class OAuthLoginService extends BaseRequestService<GenericParamRequest<OAuthResponse>, User> {

    @Override
    protected void start() {
        FragmentActivity activity = getActivity();
        // Nothing is sent when the activity is gone or finishing.
        if (activity != null) {
            Observable<User> observable = RequestUtils.requestWithToken(this::callOAuthLogin);
            ObservableLoader.create().setExceptionHandler(buildActivityErrorHandler(activity))
                    .setFragmentManager(activity.getSupportFragmentManager()).setObservable(observable)
                    .setCallback(getCallback()).start();
        }
    }

    /**
     * Passes the request's form fields and every OAuthResponse field unchanged, followed by the
     * fingerprint and identity token, to the open API's oauthLogin.
     */
    Observable<User> callOAuthLogin(String fingerprint, String identityToken) {
        OAuthResponse oAuth = request.value.getValue();
        return ApiHelper.getOpenApi().oauthLogin(request.getFieldMap(), oAuth.type, oAuth.code, oAuth.accessToken,
                oAuth.openId, oAuth.unionId, fingerprint, identityToken);
    }
}
