/*
 * Wraps an OAuth response so bind parameters come from it on demand: each getParam call passes the
 * stored response to QQBindJSHandler.createBindParam.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.oauthlogin.model.OAuthResponse;

final class OAuthParamProvider implements ParamProvider {
    private final OAuthResponse oauthModel;

    private OAuthParamProvider(OAuthResponse oauthModel) {
        this.oauthModel = oauthModel;
    }

    /**
     * This is the only way to construct one, and the response is stored as given with no null
     * check.
     */
    public static ParamProvider create(OAuthResponse oAuthResponse) {
        return new OAuthParamProvider(oAuthResponse);
    }

    @Override
    public Object getParam() {
        return QQBindJSHandler.createBindParam(oauthModel);
    }
}
