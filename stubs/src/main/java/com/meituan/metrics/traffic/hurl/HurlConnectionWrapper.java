// Stand-in for the metrics SDK's traffic tracker (com.meituan.metrics.traffic.hurl): it counts the
// connections handed to it and returns them as they are.
package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicLong;

public class HurlConnectionWrapper {

    private static final AtomicLong wrapped = new AtomicLong();

    public static URLConnection wrap(URLConnection connection) {
        if (connection != null) {
            wrapped.incrementAndGet();
        }
        return connection;
    }

    public static long getWrappedCount() {
        return wrapped.get();
    }
}
