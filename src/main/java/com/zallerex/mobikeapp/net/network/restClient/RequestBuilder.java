/*
 * Collects a path and string parameters for a request. Every method is native, so no Java code
 * here touches the private params map or path field. The static block calls Installer.installClass
 * on first initialization.
 */
package com.zallerex.mobikeapp.net.network.restClient;

import java.util.HashMap;

import io.reactivex.Single;
import okhttp3.Response;

import mt.protect.Installer;

public final class RequestBuilder {
    static {
        Installer.installClass(RequestBuilder.class, -2147483646);
    }
    private final HashMap<String, String> params = new HashMap<>();

    private String path;

    public final native void a(String path);

    public final native String b();

    public final native void a(String key, Object value);

    public final native HashMap<String, String> a();

    // Callers send the built request with these, with and without the rider's token.
    public final native Single<Response> sendWithTokenAsync();

    public final native Single<Response> sendAsync();
}
