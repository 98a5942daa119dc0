/*
 * Shared stateless mapper from a Result to its token; refreshToken applies it only after
 * LoginSuccessFilter has dropped notifications with a null value.
 */
package com.meituan.passport;

import com.meituan.passport.pojo.Result;

import rx.functions.Func1;

/**
 * Result --> token
 */
final class ResultTokenMapper implements Func1<Result, String> {
    private static final ResultTokenMapper instance = new ResultTokenMapper();

    private ResultTokenMapper() {
    }

    public static Func1<Result, String> getInstance() {
        return instance;
    }

    @Override
    public String call(Result result) {
        return result.getToken();
    }
}
