/*
 * Singleton flatMap function that returns each emitted Observable unchanged, so requestWithToken
 * can flatten the Observable built by zip into its items.
 */
package com.meituan.passport.utils;

import rx.functions.Func1;

final class IdentityFunc implements Func1 {

    private static final IdentityFunc INSTANCE = new IdentityFunc();

    private IdentityFunc() {
    }

    public static Func1 getInstance() {
        return INSTANCE;
    }

    @Override
    @SuppressWarnings("all")
    public Object call(Object observable) {
        return (rx.Observable) observable;
    }
}
