/*
 * Predicate on refreshToken's success branch; it ignores the token and passes it only while the
 * owner's user is non-null.
 */
package com.meituan.passport;

import rx.functions.Func1;

/**
 * 判断User是否存在
 */
final class UserExistsMapper implements Func1<String, Boolean> {
    private final UserCenterImpl owner;

    private UserExistsMapper(UserCenterImpl owner) {
        this.owner = owner;
    }

    public static Func1<String, Boolean> create(UserCenterImpl owner) {
        return new UserExistsMapper(owner);
    }

    @Override
    public Boolean call(String token) {
        return owner.hasUser(token);
    }
}
