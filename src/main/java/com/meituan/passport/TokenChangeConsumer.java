/*
 * Action on refreshToken's empty-token branch; each token goes to onTokenReady, which ignores the
 * value and runs saveSsoToken.
 */
package com.meituan.passport;

import rx.functions.Action1;

/**
 * 保存sso token
 */
final class TokenChangeConsumer implements Action1<String> {
    private final UserCenterImpl owner;

    private TokenChangeConsumer(UserCenterImpl owner) {
        this.owner = owner;
    }

    public static Action1<String> create(UserCenterImpl owner) {
        return new TokenChangeConsumer(owner);
    }

    @Override
    public void call(String token) {
        owner.onTokenReady(token);
    }
}
