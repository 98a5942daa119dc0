// Stand-in for the metrics SDK's traffic hook (com.meituan.metrics.traffic.reflection): it counts
// the HTTP clients handed to it and adds nothing to them.
package com.meituan.metrics.traffic.reflection;

import java.util.concurrent.atomic.AtomicLong;

public class InterceptorManager {

    private static final AtomicLong hooked = new AtomicLong();

    public static void addInterceptors(Object client) {
        if (client != null) {
            hooked.incrementAndGet();
        }
    }

    public static long getHookedCount() {
        return hooked.get();
    }
}
