/*
 * Built like RedirectApi, but its calls go through the raw call factory made from a context. Its
 * one GET, share/shorturl, sends the link as the urls parameter and returns a ShareResponse Call
 * that the caller runs.
 */
package com.sankuai.android.share.request;

import android.content.Context;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * Asks the share service for the short form of a link; the answer maps each long url to its
 * short one. The service is the one that the setting share.url (a system property) names.
 */
public final class ShortUrlApi {
    /**
     * volatile, so the double-checked lock never hands out a half-built instance.
     */
    private static volatile ShortUrlApi instance;

    private final Service service;

    interface Service {
        @GET("share/shorturl")
        Call<ShareResponse> shorten(@Query("urls") String url);
    }

    private ShortUrlApi(Context context) {
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("share.url", "http://127.0.0.1/"))
                .callFactory(RawCallProvider.getRawCallFactory(context))
                .addConverterFactory(GsonConverterProvider.getConverterFactory())
                .build()
                .create(Service.class);
    }

    /**
     * Only the first caller's context is used to build the call factory; contexts passed later are
     * ignored.
     */
    public static ShortUrlApi getInstance(Context context) {
        if (instance == null) {
            synchronized (ShortUrlApi.class) {
                if (instance == null) {
                    instance = new ShortUrlApi(context);
                }
            }
        }
        return instance;
    }

    public Call<ShareResponse> shorten(String url) {
        return service.shorten(url);
    }
}
