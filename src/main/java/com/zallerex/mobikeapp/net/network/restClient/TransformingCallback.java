/*
 * Wraps an AsyncHttpHandler that is first passed through the static transformer; the success and
 * failure callbacks are native.
 */
package com.zallerex.mobikeapp.net.network.restClient;

import mt.protect.Installer;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;

import kotlin.jvm.functions.Function1;

import okhttp3.Headers;

@Deprecated
public class TransformingCallback extends AsyncHttpHandler {
    private AsyncHttpHandler delegate = null;

    public TransformingCallback(AsyncHttpHandler delegate) {
        // transformer must be set before any instance is built, because while it is null this line
        // throws NullPointerException. Class initialization, including installClass, finishes
        // before this line runs.
        this.delegate = transformer.invoke(delegate);
    }

    @Override
    public native void onSuccess(int statusCode, Headers headers, byte[] responseBody, String requestUrl);

    @Override
    public native void onFailure(int statusCode, Headers headers, byte[] responseBody, Throwable error);

    public static Function1<AsyncHttpHandler, AsyncHttpHandler> transformer;
    static {
        Installer.installClass(TransformingCallback.class, 1612709888);
    }
}
