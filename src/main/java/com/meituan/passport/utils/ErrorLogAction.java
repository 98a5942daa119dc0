/*
 * Singleton RxJava error action that forwards every Throwable to RequestUtils.logError and serves
 * as the default error action for RequestUtils subscribers.
 */
package com.meituan.passport.utils;

import rx.functions.Action1;

final class ErrorLogAction implements Action1<Throwable> {
    private static final ErrorLogAction INSTANCE = new ErrorLogAction();

    private ErrorLogAction() {
    }

    public static Action1<Throwable> getInstance() {
        return INSTANCE;
    }

    @Override
    public void call(Throwable throwable) {
        RequestUtils.logError(throwable);
    }
}
