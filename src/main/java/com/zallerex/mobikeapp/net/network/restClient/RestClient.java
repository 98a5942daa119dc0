/*
 * Holds an OkHttpClient and exposes native entry points. The instance methods register a service
 * and create a RequestBuilder. The static a overloads take a URL with SortRequestParams, or
 * request text with files, together with an AsyncHttpHandler. The static block calls
 * Installer.installClass before any of these can run.
 */
package com.zallerex.mobikeapp.net.network.restClient;

import android.content.Context;
import android.support.v4.util.Pair;

import io.reactivex.Single;

import java.io.File;

import mt.protect.Installer;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;

import okhttp3.OkHttpClient;
import okhttp3.Response;

@Deprecated
public class RestClient {
    static {
        Installer.installClass(RestClient.class, 1073741827);
    }
    /**
     * The client its requests go through; the native members read it.
     */
    private final OkHttpClient client;

    /**
     * The client is fixed at construction; a null argument is stored as it is.
     */
    public RestClient(OkHttpClient client) {
        this.client = client;
    }

    // Callers register their service and take a request builder bound to this client with these.
    public native void setService(String name, String packageName, String info);

    public native RequestBuilder builder();

    public static native void a(Context context);

    public static native void a(Context context, String url, SortRequestParams params, AsyncHttpHandler responseHandler);

    public static native void a(String url, SortRequestParams params, AsyncHttpHandler responseHandler);

    public static native void a(Context context, String requestUrl, String requestText, File[] files, AsyncHttpHandler handler);

    /**
     * Private static helper that takes a Context, a handler and a Single<Response>; no Java code
     * in this class calls it.
     */
    private static native void a(Context context, final AsyncHttpHandler handler, Single<Response> observer);

    /**
     * These three package-private helpers declare throws Exception, so callers in this package
     * must catch or propagate it.
     */
    static final native Pair a(Response response) throws Exception;

    static final native void a(AsyncHttpHandler handler, Pair pair) throws Exception;

    static final native void a(AsyncHttpHandler handler, Throwable e) throws Exception;

}
