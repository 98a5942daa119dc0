// Stand-in for the web container's resource cache (com.dianping.titans.cache): it keeps the
// handlers of resource schemes and finds the one of a scheme.
package com.dianping.titans.cache;

import android.content.Context;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheManager {

    public interface ResourceHandler {
        /**
         * The resource at url, or null when the handler has none.
         */
        InputStream open(Context context, String url);
    }

    private static final Map<String, ResourceHandler> handlers = new ConcurrentHashMap<>();
    private static volatile Context context;

    public static void register(String scheme, ResourceHandler handler) {
        if (scheme != null && handler != null) {
            handlers.put(scheme, handler);
        }
    }

    public static void init(Context ctx) {
        context = ctx == null ? null : ctx.getApplicationContext();
    }

    public static ResourceHandler getHandler(String scheme) {
        return scheme == null ? null : handlers.get(scheme);
    }
}
