/*
 * Finishes a QQ login started from a web page's JS bridge. Once the base handler's OAuth step
 * succeeds, it sends the OAuth result to the server through OAuthLoginService, records the
 * returned user as logged in and tells the page. The service gets its activity, success callback,
 * error converter and request before execute runs it. Successes are reported to the
 * oauth_login_binded monitor module, and so are failures other than code 101144.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.ApiExceptionHandler;
import com.meituan.passport.clickaction.ClickActionFactory;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.skyeyemonitor.SkyeyeModuleFactory;
import com.meituan.passport.exception.skyeyemonitor.module.OAuthMonitorModule;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.oauthlogin.service.OAuthLoginService;
import com.meituan.passport.pojo.request.GenericParamRequest;

import java.util.Map;

public class QQLoginJSHandler extends QQBaseJSHandler {

    @Override
    public void exec() {
        super.exec();
    }

    @Override
    protected void doOAuthSuccess(final FragmentActivity activity, OAuthResponse oAuthResponse) {
        // The base class's handling runs before the login request is built from the same response.
        super.doOAuthSuccess(activity, oAuthResponse);
        OAuthLoginService oAuthLoginService = new OAuthLoginService();
        oAuthLoginService.setActivity(activity);
        oAuthLoginService.setCallback(user -> {
            // Exits quietly when the bridge host or its context is gone, so no login is recorded and
            // no JS callback fires.
            if (user == null || jsHost() == null || jsHost().getContext() == null) {
                return;
            }
            UserCenter userCenter = UserCenter.getInstance(jsHost().getContext());
            if (user != null) {
                // Records the login with UserCenter first, then passes the user id to the page's
                // status callback.
                userCenter.loginSuccess(user, 300);
                doJsStatusCallback("succeed, userid: ", user.id);
                ((OAuthMonitorModule) SkyeyeModuleFactory.getInstance().createModule("oauth_login_binded")).reportSuccess((Map) null);
            }
        });
        oAuthLoginService.setConverter(new ApiExceptionHandler() {
            @Override
            public boolean handleException(ApiException e, boolean isSpecial) {
                // 101144 is not reported to the monitor
                if (e.code != 101144) {
                    ((OAuthMonitorModule) SkyeyeModuleFactory.getInstance().createModule("oauth_login_binded")).reportFailure(e);
                }
                // Returns true for every error code, whether or not it was reported.
                return true;
            }
        });
        oAuthLoginService.setRequest(new GenericParamRequest(ClickActionFactory.createOAuthParam(oAuthResponse)));
        // Every setter above has to run before this call, because execute starts the request with
        // whatever is configured at that point.
        oAuthLoginService.execute();
    }

    @Override
    public String getSignature() {
        return "fYv2KiJ4fB94TWbMpr7W3Nhb0kOmlZWVWG+GFC2FJI1FASaHslAl3kv9R/1ba7AaAD9Z01OSaY65OBnr8SjQ8g==";
    }
}
