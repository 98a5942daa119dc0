/*
 * Static entry points the passport library uses to get its API service objects and to start two
 * requests. Each get*Api method asks its factory singleton for a fresh create() result.
 * checkResetPassword passes a ResetPasswordFunc to RequestUtils.requestWithToken, so the device
 * fingerprint and current login token are fetched first and handed to the reset call. It then runs
 * the request through an ObservableLoader with an exception chain bound to the fragment.
 * refreshAvatarFromWeixin turns the WeChat access token, open id and the static app id into JSON
 * strings and passes them to the open API.
 */
package com.meituan.passport.utils;

import android.support.annotation.RestrictTo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.api.AccountApi;
import com.meituan.passport.api.AccountApiFactory;
import com.meituan.passport.api.FaceApi;
import com.meituan.passport.api.FaceApiFactory;
import com.meituan.passport.api.OpenApi;
import com.meituan.passport.api.OpenApiFactory;
import com.meituan.passport.api.OperatorApi;
import com.meituan.passport.api.OperatorApiFactory;
import com.meituan.passport.api.UserApi;
import com.meituan.passport.api.UserApiFactory;
import com.meituan.passport.api.VerifyApi;
import com.meituan.passport.api.VerifyApiFactory;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.converter.ObservableLoader;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.handler.chain.HandlerChain;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.handler.exception.FragmentExceptionHandler;
import com.meituan.passport.handler.exception.FragmentRetryHandler;
import com.meituan.passport.pojo.Ticket;

import org.json.JSONException;
import org.json.JSONObject;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ApiHelper {

    /**
     * Sent as the appid field of the JSON built in refreshAvatarFromWeixin; it is static and
     * non-final, so every call reads the same current value.
     */
    private static String wxAppId = "YOUR_WECHAT_APP_ID";

    public static AccountApi getAccountApi() {
        return AccountApiFactory.getInstance().create();
    }

    public static OpenApi getOpenApi() {
        return OpenApiFactory.getInstance().create();
    }

    public static VerifyApi getVerifyApi() {
        return VerifyApiFactory.getInstance().create();
    }

    public static OperatorApi getOperatorApi() {
        return OperatorApiFactory.getInstance().create();
    }

    public static UserApi getUserApi() {
        return UserApiFactory.getInstance().create();
    }

    public static FaceApi getFaceApi() {
        return FaceApiFactory.getInstance().create();
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void checkResetPassword(ResultCallback2<Ticket> callback, ApiExceptionHandler converter, Fragment fragment, String password, String verifyCode, String token) {
        // Returns without calling the callback when the fragment is null or detached, password or
        // verifyCode is null, or token is null or empty; an empty password or code still passes.
        if (fragment == null || !fragment.isAdded() || password == null || verifyCode == null || TextUtils.isEmpty(token)) return;
        rx.Observable<Ticket> observable = RequestUtils.requestWithToken(ResetPasswordFunc.create(password, verifyCode, token));
        // Handlers run in the order they are added, so the fragment exception handler comes before
        // the retry handler; both share the caller's converter.
        ExceptionHandler exceptionHandler = (ExceptionHandler) HandlerChain.create().add(new FragmentExceptionHandler(fragment, converter)).add(new FragmentRetryHandler(fragment, converter)).build();
        // The request only runs once start() is called on the configured loader.
        ObservableLoader.create().setExceptionHandler(exceptionHandler).setObservable(observable).setCallback(callback).start();

    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void refreshAvatarFromWeixin(ResultCallback2 callback, ExceptionHandler exceptionHandler, FragmentActivity activity, String accessToken, String openId) {
        if (activity == null) return;

        // Stays empty if building the JSON fails, and the request is still sent; on success it has
        // the shape {"access_token_result":{"access_token":...,"openid":...}}.
        String result = "";
        try {
            JSONObject object = new JSONObject();
            object.put("access_token", accessToken);
            object.put("openid", openId);
            JSONObject accessTokenResult = new JSONObject();
            accessTokenResult.put("access_token_result", object);
            result = accessTokenResult.toString();
        } catch (JSONException ignore) {
        }
        String appId = "";
        try {
            JSONObject appIdJson = new JSONObject();
            appIdJson.put("appid", wxAppId);
            appId = appIdJson.toString();
        } catch (JSONException ignore) {
        }
        rx.Observable<Object> observable = getOpenApi().refreshWeixinAvatar(result, appId);
        // Unlike checkResetPassword, this loader is bound to the activity's support fragment
        // manager and uses the caller's exception handler directly.
        ObservableLoader.create()
                .setFragmentManager(activity.getSupportFragmentManager())
                .setObservable(observable)
                .setExceptionHandler(exceptionHandler)
                .setCallback(callback)
                .start();
    }
}
