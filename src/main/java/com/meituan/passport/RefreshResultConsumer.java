/*
 * Action that refreshToken attaches to the branch of error notifications; each one goes to
 * onRefreshFinished, which emits on the logout subject.
 */
package com.meituan.passport;

import rx.Notification;
import rx.functions.Action1;

/**
 * 通知用户信息变更
 */
final class RefreshResultConsumer implements Action1<Notification> {
    private final UserCenterImpl owner;

    private RefreshResultConsumer(UserCenterImpl owner) {
        this.owner = owner;
    }

    public static Action1<Notification> create(UserCenterImpl owner) {
        return new RefreshResultConsumer(owner);
    }

    @Override
    public void call(Notification notification) {
        owner.onRefreshFinished(notification);
    }
}
