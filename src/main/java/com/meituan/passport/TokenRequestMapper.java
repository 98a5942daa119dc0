/*
 * flatMap function for refreshToken: it turns each version the plugin emits into the request
 * Observable from requestRefreshedToken. It holds the one FieldRequest built per refreshToken
 * call, so every version in that run reuses the same fields.
 */
package com.meituan.passport;

import com.meituan.passport.pojo.request.FieldRequest;

import rx.Observable;
import rx.functions.Func1;

/**
 * 请求刷新token
 */
final class TokenRequestMapper implements Func1<String, Observable> {
    private final UserCenterImpl owner;
    private final FieldRequest request;

    private TokenRequestMapper(UserCenterImpl owner, FieldRequest request) {
        this.owner = owner;
        this.request = request;
    }

    public static Func1<String, Observable> create(UserCenterImpl owner, FieldRequest request) {
        return new TokenRequestMapper(owner, request);
    }

    @Override
    public Observable call(String version) {
        return owner.requestRefreshedToken(request, version);
    }
}
