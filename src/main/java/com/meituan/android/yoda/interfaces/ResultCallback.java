/*
 * A result callback with two outcomes, either the typed result or an Error, each tagged with its
 * request code.
 */
package com.meituan.android.yoda.interfaces;

import com.meituan.android.yoda.retrofit.Error;

/**
 * The answer to one request of the verification service: its value, or an error.
 */
public interface ResultCallback<T> {

    void onSuccess(String requestCode, T result);

    void onError(String requestCode, Error error);
}
