/*
 * Wraps an Rx Subscriber as an Action0 whose call completes it; UserLockManager.unlock passes it
 * as the completion handler.
 */
package com.meituan.passport;

import rx.Subscriber;
import rx.functions.Action0;

final class CompleteAction implements Action0 {
    private final Subscriber subscriber;

    private CompleteAction(Subscriber subscriber) {
        this.subscriber = subscriber;
    }

    public static Action0 create(Subscriber subscriber) {
        return new CompleteAction(subscriber);
    }

    @Override
    public void call() {
        subscriber.onCompleted();
    }
}
