/*
 * Action on refreshToken's non-empty-token branch; each new token goes to updateToken, which
 * stores it on the current user and broadcasts an update event.
 */
package com.meituan.passport;

import rx.functions.Action1;

/**
 * 更新token并通知用户信息更新
 */
final class TokenUpdateConsumer implements Action1<String> {
    private final UserCenterImpl owner;

    private TokenUpdateConsumer(UserCenterImpl owner) {
        this.owner = owner;
    }

    public static Action1<String> create(UserCenterImpl owner) {
        return new TokenUpdateConsumer(owner);
    }

    @Override
    public void call(String newToken) {
        owner.updateToken(newToken);
    }
}
