// Stand-in for the metrics SDK's URLConnection wrapper, which no registry serves: it counts the connections it is handed and measures no traffic.
package com.meituan.metrics.traffic.hurl;

import java.net.URLConnection;
import java.util.concurrent.atomic.AtomicLong;

public final class ConnectionWrapper {

    private static final AtomicLong wrapped = new AtomicLong();

    /** Returns the same connection, so callers may cast it to its HTTP type. */
    public static URLConnection wrap(URLConnection connection) {
        if (connection != null) {
            wrapped.incrementAndGet();
        }
        return connection;
    }

    public static long wrappedCount() {
        return wrapped.get();
    }

    private ConnectionWrapper() {
    }
}
