/*
 * Shared stateless predicate that keeps only onError notifications; refreshToken routes them to
 * RefreshResultConsumer, so a failed refresh still signals the logout subject.
 */
package com.meituan.passport;

import rx.Notification;
import rx.functions.Func1;

/**
 * Notification过滤
 */
final class UserExtractor implements Func1<Notification, Boolean> {
    private static final UserExtractor instance = new UserExtractor();

    private UserExtractor() {
    }

    public static Func1<Notification, Boolean> getInstance() {
        return instance;
    }

    @Override
    public Boolean call(Notification notification) {
        return notification.isOnError();
    }
}
