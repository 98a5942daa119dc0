/*
 * Holds one RawCall.Factory, created when the class initializes, and returns that same instance
 * from every get call; it cannot be replaced or reset.
 */
package com.meituan.metrics.net.retrofit;

import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

/**
 * The call factory the metrics reports go out with: one shared URL-connection factory, so the
 * reports are not counted by the traffic hooks of the app's OkHttp clients.
 */
public final class MetricsCallFactory {
    private static final RawCall.Factory FACTORY = UrlConnectionCallFactory.create();

    private MetricsCallFactory() {
    }

    public static RawCall.Factory get() {
        return FACTORY;
    }
}
