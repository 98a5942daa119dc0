/*
 * Shared stateless predicate for the token refresh pipeline: it keeps a materialized Notification
 * only when isRequestSucceeded accepts it, that is an onNext carrying a non-null value.
 */
package com.meituan.passport;

import rx.Notification;
import rx.functions.Func1;

/**
 * 请求成功过滤
 */
final class LoginSuccessFilter implements Func1<Notification, Boolean> {
    private static final LoginSuccessFilter instance = new LoginSuccessFilter();

    private LoginSuccessFilter() {
    }

    public static Func1<Notification, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(Notification notification) {
        return UserCenterImpl.isRequestSucceeded(notification);
    }
}
