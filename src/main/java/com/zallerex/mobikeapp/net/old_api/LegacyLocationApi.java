/*
 * Deprecated native static calls; most report through a RestClientBase, while three report through
 * an AsyncHttpHandler. Each returns void, so results arrive only through that handler. The static
 * initializer runs Installer.installClass once, at class initialization, before any method here
 * can run. Several overloads take a Context first, and same-named overloads differ only by the
 * count and order of their String, int and double parameters.
 */
package com.zallerex.mobikeapp.net.old_api;

import android.content.Context;

import com.zallerex.common.model.asynchttp.AsyncHttpHandler;
import com.zallerex.mobikeapp.net.network.restClient.RestClientBase;

import mt.protect.Installer;

@Deprecated
public class LegacyLocationApi {
    static {
        Installer.installClass(LegacyLocationApi.class, 4);
    }

    public static native void a(Context context, RestClientBase restClientBase);

    public static native void a(Context context, String str, RestClientBase restClientBase);

    public static native void a(Context context, String str, String str2, RestClientBase restClientBase);

    /**
     * The two doubles sit between the fifth and sixth Strings. Argument position alone binds them,
     * and nine Strings in a row give the compiler nothing to catch a swap.
     */
    public static native void a(Context context, String str, String str2, String str3, String str4, String str5, double d, double d2, String str6, AsyncHttpHandler asyncHttpHandler);

    public static native void a(Context context, String str, String str2, String str3, String str4, String str5, String str6, RestClientBase restClientBase);

    public static native void a(RestClientBase restClientBase);

    public static native void a(String str, int i, RestClientBase restClientBase);

    public static native void a(String str, RestClientBase restClientBase);

    public static native void a(String str, String str2, int i, RestClientBase restClientBase);

    /**
     * a(String, String) exists twice, once per handler type. The declared type of the handler
     * argument decides which native method runs.
     */
    public static native void a(String str, String str2, AsyncHttpHandler asyncHttpHandler);

    public static native void a(String str, String str2, RestClientBase restClientBase);

    public static native void a(String str, String str2, String str3, String str4, RestClientBase restClientBase);

    public static native void a(String str, String str2, String str3, String str4, String str5, String str6, int i, RestClientBase restClientBase);

    public static native void b(String str, RestClientBase restClientBase);

    public static native void c(String str, RestClientBase restClientBase);

    public static native void d(String str, RestClientBase restClientBase);

    public static native void e(String str, RestClientBase restClientBase);

    // UserDetailActivity calls this one (the uploaded avatar's address for the profile).
    public static native void releaseLocationB(String url, RestClientBase handler);

    // ApplyFreeDepositActivity calls this one (the verification code for a phone number).
    public static native void locateByKey(String key, RestClientBase handler);

    // TrackIntentService calls this one (a ride's recorded track, a segment or the whole of it).
    public static native void uploadTrack(Context context, String key, boolean finished, double distance, String points, AsyncHttpHandler handler);
}
