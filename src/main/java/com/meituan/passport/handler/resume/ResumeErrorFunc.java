/*
 * Bridges onErrorResumeNext to an ErrorResumeHandler: each error reaching it is cast to Throwable
 * and passed to handleError, whose observable replaces the failed stream.
 */
package com.meituan.passport.handler.resume;

final class ResumeErrorFunc implements rx.functions.Func1 {

    private final ErrorResumeHandler handler;

    private ResumeErrorFunc(final ErrorResumeHandler handler) {
        this.handler = handler;
    }

    public static rx.functions.Func1 of(final ErrorResumeHandler handler) {
        return new ResumeErrorFunc(handler);
    }

    @Override
    public Object call(Object o) {
        return handler.handleError((Throwable) o);
    }
}
