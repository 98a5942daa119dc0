/*
 * Adapts an AccountApi and a fixed data string into an RxJava Func2. Each call passes the stored
 * data, with the token and phone arguments, to AccountRequests.refreshUser.
 */
package com.meituan.passport.handler.resume;

import com.meituan.passport.api.AccountApi;

final class AccountApiStringFunc implements rx.functions.Func2 {

    private final AccountApi api;

    private final String data;

    private AccountApiStringFunc(final AccountApi api, final String data) {
        this.api = api;
        this.data = data;
    }

    public static rx.functions.Func2 of(final AccountApi api, final String data) {
        return new AccountApiStringFunc(api, data);
    }

    @Override
    public Object call(final Object token, final Object phone) {
        // Both arguments must be Strings, or the casts throw ClassCastException.
        return AccountRequests.refreshUser(api, data, (String) token, (String) phone);
    }
}
