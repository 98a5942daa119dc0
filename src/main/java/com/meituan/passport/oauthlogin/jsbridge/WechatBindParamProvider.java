/*
 * Wraps an OAuth response so bind parameters come from it on demand: each getParam call passes the
 * stored response to WechatBindJSHandler.createBindParam.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import com.meituan.passport.clickaction.ParamProvider;
import com.meituan.passport.oauthlogin.model.OAuthResponse;

final class WechatBindParamProvider implements ParamProvider {
    private final OAuthResponse oauthModel;

    private WechatBindParamProvider(OAuthResponse oauthModel) {
        this.oauthModel = oauthModel;
    }

    /**
     * This is the only way to construct one, and the response is stored as given with no null
     * check.
     */
    public static ParamProvider create(OAuthResponse oAuthResponse) {
        return new WechatBindParamProvider(oAuthResponse);
    }

    @Override
    public Object getParam() {
        return WechatBindJSHandler.createBindParam(oauthModel);
    }
}
