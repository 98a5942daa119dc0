/*
 * Gives OAuthBaseJSHandler what it asks its subclasses for: the AuthFactory WeChat type and
 * "weixin" as the OAuth type name.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory;

/**
 * A page's call that first authorizes the user at WeChat.
 */
public abstract class WechatBaseJSHandler extends OAuthBaseJSHandler {

    @Override
    protected int authType() {
        return AuthFactory.Companion.getWechatType();
    }

    @Override
    protected String oauthType() {
        return "weixin";
    }
}
