/*
 * Adapts an AccountApi into an RxJava Func1 that takes a token string and returns what
 * AccountRequests.tempFetchUser gives for that api and token.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;

final class AccountApiFunc implements rx.functions.Func1 {

    private final AccountApi api;

    private AccountApiFunc(final AccountApi api) {
        this.api = api;
    }

    public static rx.functions.Func1 of(final AccountApi api) {
        return new AccountApiFunc(api);
    }

    @Override
    public Object call(final Object token) {
        return AccountRequests.tempFetchUser(api, (String) token);
    }
}
