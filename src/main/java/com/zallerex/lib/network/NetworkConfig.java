/*
 * Supplies default settings for building an OkHttp client, which subclasses change by overriding
 * the getters. Timeouts default to 10, 10 and 5 with no unit stated here, and the cookie jar, SSL
 * parameters and delegate are null.
 */
package com.zallerex.lib.network;

import java.util.ArrayList;
import java.util.List;

import okhttp3.CookieJar;
import okhttp3.Interceptor;

public abstract class NetworkConfig {

    private final long connectTimeout = 10L;
    private final long readTimeout = 10L;
    private final long writeTimeout = 5L;
    /**
     * Never set in this class, so these stay null unless a subclass overrides the getter.
     */
    private CookieJar cookieJar;
    private NetworkDelegate delegate;
    private SSLParams sslParams;

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public long getReadTimeout() {
        return readTimeout;
    }

    public long getWriteTimeout() {
        return writeTimeout;
    }

    public CookieJar getCookieJar() {
        return cookieJar;
    }

    /**
     * A new empty list is returned on each call, so adding to it has no effect on later calls.
     */
    public List<Interceptor> getApplicationInterceptors() {
        return new ArrayList<>();
    }

    public List<Interceptor> getNetworkInterceptors() {
        return new ArrayList<>();
    }

    public SSLParams getSslParams() {
        return sslParams;
    }

    public NetworkDelegate getDelegate() {
        return delegate;
    }

    public NetworkConfig() {
    }
}
