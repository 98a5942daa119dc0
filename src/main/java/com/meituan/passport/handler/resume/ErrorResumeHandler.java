/*
 * Base for a chain of handlers that each wrap an observable's errors with onErrorResumeNext, so an
 * ApiException can be turned into a replacement stream while other errors pass through.
 * applyResumeHandling wraps this handler first and then the next one, so the next handler sees
 * only what this one re-emits. The activity is held weakly; once it is gone, every error passes
 * through unchanged.
 */
package com.meituan.passport.handler.resume;

import android.support.v4.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.handler.ChainHandler;

import java.lang.ref.WeakReference;

/**
 * 在触发报错{@link Throwable}时，本Handler在遇到{@link ApiException}时尝试处理；若存在后续Handler，再交由其递归处理。
 */
public abstract class ErrorResumeHandler<T> extends ChainHandler<ErrorResumeHandler<T>> {

    private WeakReference<FragmentActivity> activityRef;

    public ErrorResumeHandler(final FragmentActivity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public final rx.Observable<T> applyResumeHandling(rx.Observable<T> observable) {
        final rx.Observable result = observable.onErrorResumeNext(ResumeErrorFunc.of(this));
        if (getNext() == null) {
            return result;
        }
        return (rx.Observable<T>) getNext().applyResumeHandling(result);
    }

    public rx.Observable<T> handleError(Throwable error) {
        if (error instanceof ApiException) {
            final FragmentActivity activity = activityRef.get();
            // The activity may have been garbage-collected; then no UI handling is attempted and
            // the error is re-emitted.
            if (activity == null) {
                return rx.Observable.error(error);
            }
            return handleApiException((ApiException) error, activity);
        }
        return rx.Observable.error(error);
    }

    public abstract rx.Observable<T> handleApiException(final ApiException exception, final FragmentActivity activity);
}
