/*
 * Implemented by BooleanUserCallback and IntUserCallback, whose failures also pass the error to
 * ExceptionMonitor.report.
 */
package com.meituan.passport.exception.monitor;

/**
 * Callback for an asynchronous result: onSuccess receives the value, onFailure receives the error.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    void onFailure(Throwable error);
}
