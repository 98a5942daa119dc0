/*
 * Shared stateless predicate that passes non-empty tokens; in refreshToken the tokens it keeps go
 * on to TokenUpdateConsumer and so to updateToken.
 */
package com.meituan.passport;

import rx.functions.Func1;

/**
 * token非空过滤
 */
final class NonEmptyTokenFilter implements Func1<String, Boolean> {
    private static final NonEmptyTokenFilter instance = new NonEmptyTokenFilter();

    private NonEmptyTokenFilter() {
    }

    public static Func1<String, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(String token) {
        return UserCenterImpl.isTokenNotEmpty(token);
    }
}
