/*
 * Adapts a ResultCallback2 to WechatLoginJSHandler: onResult casts the result it receives to User
 * and forwards it to the handler's onOAuthLoginResult.
 */
package com.meituan.passport.oauthlogin.jsbridge;

import com.meituan.passport.converter.ResultCallback2;
import com.meituan.passport.pojo.User;

final class WechatLoginCallback implements ResultCallback2 {
    private final WechatLoginJSHandler handler;

    private WechatLoginCallback(WechatLoginJSHandler handler) {
        this.handler = handler;
    }

    public static ResultCallback2 create(WechatLoginJSHandler handler) {
        return new WechatLoginCallback(handler);
    }

    @Override
    public void onResult(Object user) {
        // A null result passes through the cast, but any non-User object throws ClassCastException
        // here.
        handler.onOAuthLoginResult((User) user);
    }
}
