/*
 * Supplies the two values OAuthBaseJSHandler asks its subclasses for: the AuthFactory QQ type and
 * "tencent" as the OAuth type name.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import com.zallerex.mobikeapp.passport.presenter.auth.AuthFactory;

/**
 * A page's call that first authorizes the user at QQ.
 */
public abstract class QQBaseJSHandler extends OAuthBaseJSHandler {

    @Override
    protected int authType() {
        return AuthFactory.Companion.getQqType();
    }

    @Override
    protected String oauthType() {
        return "tencent";
    }
}
