/*
 * Refreshes the logged-in user's avatar from WeChat when a web page asks through the JS bridge.
 * exec stops silently without a bridge host and reports an error when no user is logged in.
 * Otherwise it lets the base handler run the WeChat OAuth step. On success, doOAuthSuccess passes
 * the access token and open id to ApiHelper.refreshAvatarFromWeixin, and the result or error goes
 * back to the page.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;

import com.meituan.passport.AppDebug;
import com.meituan.passport.UserCenter;
import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.handler.exception.ExceptionHandler;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.utils.ApiHelper;

public class WechatUpdateAvatarHandler extends WechatBaseJSHandler {
    private String LOG_TAG = "WechatUpdateAvatar";

    @Override
    public void exec() {
        // Without a host there is no context for UserCenter, so the method returns before any
        // callback.
        if (jsHost() == null) {
            return;
        }
        UserCenter userCenter = UserCenter.getInstance(jsHost().getContext());
        if (userCenter == null || !userCenter.isLogin()) {
            if (AppDebug.isDebug()) {
                System.out.println(LOG_TAG + "userCenter == null || !userCenter.isLogin()");
            }
            // This goes through the override below, so the page gets an error with code 0.
            doOAuthFail("请登录");
            return;
        }
        super.exec();
    }

    @Override
    protected void doOAuthSuccess(FragmentActivity activity, OAuthResponse oAuthResponse) {
        // Returns without any callback, so the page hears nothing in this case.
        if (activity == null || oAuthResponse == null) {
            return;
        }

        ApiHelper.refreshAvatarFromWeixin(new ResultCallback2<Object>() {
            @Override
            public void onResult(Object user) {
                if (user == null) {
                    return;
                }
                // Sends the result's toString text to the page under the userInfo status.
                doJsStatusCallback("userInfo", user.toString());
            }
        }, new ExceptionHandler(null) {
            @Override
            protected Throwable handleThrowable(Throwable e) {
                if (e != null) {
                    // Falls back to toString when the message is null or empty, so the page still
                    // gets the exception's class name.
                    if (TextUtils.isEmpty(e.getMessage())) {
                        doOAuthFail(e.toString());
                    } else {
                        doOAuthFail(e.getMessage());
                    }
                }
                return null;
            }
        }, activity, oAuthResponse.accessToken, oAuthResponse.openId);
    }

    @Override
    protected void doOAuthFail(String e) {
        // Every failure from this handler reaches the page as an error with code 0.
        jsCallbackError(0, e);
    }

    @Override
    public String getSignature() {
        return "YPGK1c7dgTpi2c1BxV6ySiXYq41F5nyRjjVqR1xyYaJ90C3jGPwSfh0oP3g9LzcRWr8PygeOTQHNAe2BBk/dIw==";
    }
}
