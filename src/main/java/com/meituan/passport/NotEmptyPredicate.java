/*
 * Shared stateless predicate that is true for a null or empty token; in refreshToken that branch
 * feeds TokenChangeConsumer and thus saveSsoToken.
 */
package com.meituan.passport;

import android.text.TextUtils;

import rx.functions.Func1;

/**
 * token为空判断
 */
final class NotEmptyPredicate implements Func1<String, Boolean> {
    private static final NotEmptyPredicate instance = new NotEmptyPredicate();

    private NotEmptyPredicate() {
    }

    public static Func1<String, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(String token) {
        return TextUtils.isEmpty(token);
    }
}
