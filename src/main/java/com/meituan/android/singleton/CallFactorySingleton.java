/*
 * Keeps one call factory per name for the whole process and builds it on the first request for
 * that name. Later requests for the same name return the cached instance, so every client that
 * asks by one name shares one underlying HTTP client.
 */
package com.meituan.android.singleton;

import com.sankuai.meituan.retrofit2.callfactory.okhttp.OkHttpCallFactory;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's shared call factories of the retrofit clone, one per name, made on first use:
 * "okhttp" sends with OkHttp 2, "urlconnection" with HttpURLConnection, any other name ("oknv",
 * "okhttp3") with OkHttp 3.
 */
public final class CallFactorySingleton {
    /**
     * A plain HashMap, read and written only inside the synchronized getFactory.
     */
    private static final Map<String, RawCall.Factory> FACTORIES = new HashMap<>();

    private CallFactorySingleton() {
    }

    /**
     * Synchronized so that two first callers for one name cannot both build and store a factory.
     */
    public static synchronized RawCall.Factory getFactory(String name) {
        RawCall.Factory factory = FACTORIES.get(name);
        if (factory == null) {
            if ("okhttp".equals(name)) {
                factory = OkHttpCallFactory.create(new com.squareup.okhttp.OkHttpClient());
            } else if ("urlconnection".equals(name)) {
                factory = UrlConnectionCallFactory.create();
            } else {
                // The fallback also covers a null name, which HashMap then caches under the null
                // key.
                factory = OkHttp3CallFactory.create(new okhttp3.OkHttpClient());
            }
            FACTORIES.put(name, factory);
        }
        return factory;
    }
}
