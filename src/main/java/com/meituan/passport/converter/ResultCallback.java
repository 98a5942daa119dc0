/*
 * ObservableLoader calls it on the main thread, and only when a callback was set.
 */
package com.meituan.passport.converter;

/**
 * Receives the result of a passport request once it succeeds.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
