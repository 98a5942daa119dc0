/*
 * Joins the two halves of an OAuth login. It keeps the OAuthResponse from the OAuth step, and when
 * the login request yields its result, it casts that result to User and passes both to
 * OAuthLoginHelper.onThirdLoginSuccess.
 */
package com.meituan.passport.oauthlogin;

import com.meituan.passport.converter.ResultCallback;
import com.meituan.passport.oauthlogin.model.OAuthResponse;
import com.meituan.passport.pojo.User;

final class OAuthLoginCallback implements ResultCallback {
    private final OAuthLoginHelper helper;
    private final OAuthResponse thirdLoginResult;

    private OAuthLoginCallback(OAuthLoginHelper helper2, OAuthResponse thirdLoginResult2) {
        this.helper = helper2;
        this.thirdLoginResult = thirdLoginResult2;
    }

    public static ResultCallback create(OAuthLoginHelper helper2, OAuthResponse thirdLoginResult2) {
        return new OAuthLoginCallback(helper2, thirdLoginResult2);
    }

    @Override // com.meituan.passport.converter.ResultCallback
    public void onResult(Object obj) {
        // The captured response is needed here because the success tracking reads its type.
        this.helper.onThirdLoginSuccess(this.thirdLoginResult, (User) obj);
    }
}
