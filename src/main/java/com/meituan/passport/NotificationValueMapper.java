/*
 * Shared stateless mapper that unwraps a Notification into its value; refreshToken applies it
 * after LoginSuccessFilter, so it only sees onNext notifications that carry a value.
 */
package com.meituan.passport;

import rx.Notification;
import rx.functions.Func1;

/**
 * Notification --> Result
 */
final class NotificationValueMapper implements Func1<Notification, Object> {
    private static final NotificationValueMapper instance = new NotificationValueMapper();

    private NotificationValueMapper() {
    }

    public static Func1<Notification, Object> getInstance() {
        return instance;
    }

    @Override
    public Object call(Notification notification) {
        return notification.getValue();
    }
}
