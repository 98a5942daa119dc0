/*
 * OkHttp Interceptor whose intercept and helper overloads are all native; the static block calls
 * Installer.installClass on first initialization, before intercept can run.
 */
package com.zallerex.mobikeapp.net.network.okhttp.interceptor;

import mt.protect.Installer;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

public final class SignatureInterceptor implements Interceptor {
    static {
        Installer.installClass(SignatureInterceptor.class, 1610612748);
    }

    private final native String a(String value);

    private final native String a(Request request);

    private final native Response a(Request request, long startTime, Response response);

    @Override
    public native Response intercept(Interceptor.Chain chain);
}
