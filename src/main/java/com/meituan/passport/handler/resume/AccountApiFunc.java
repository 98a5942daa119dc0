package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;

/**
 * Wraps AccountApi so a token from an earlier step can be turned into a user-fetch request.
 */
final class AccountApiFunc implements rx.functions.f {

    private final AccountApi api;

    private AccountApiFunc(final AccountApi api) {
        this.api = api;
    }

    public static rx.functions.f of(final AccountApi api) {
        return new AccountApiFunc(api);
    }

    @Override
    public Object a(final Object token) {
        return AccountRequests.tempFetchUser(api, (String) token);
    }
}
