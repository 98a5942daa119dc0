/*
 * A lazily built singleton wraps a Retrofit service with one GET, share/redirect, which takes
 * appshare, url and channel as query parameters. Calls go through the factory named "oknv". The
 * returned Call has not been run yet, so the caller chooses between a synchronous and an
 * asynchronous run.
 */
package com.sankuai.android.share.redirect;

import com.meituan.android.singleton.CallFactorySingleton;
import com.sankuai.android.share.request.GsonConverterProvider;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.http.GET;
import com.sankuai.meituan.retrofit2.http.Query;

/**
 * Asks the share service for the link a channel should share; the service is the one that the
 * setting share.url (a system property) names.
 */
public final class RedirectApi {
    /**
     * volatile lets the double-checked lock in getInstance publish only a fully built instance.
     */
    private static volatile RedirectApi instance;

    private final Service service;

    interface Service {
        @GET("share/redirect")
        Call<RedirectBean> redirect(@Query("appshare") String appshare, @Query("url") String url,
                                    @Query("channel") String channel);
    }

    private RedirectApi() {
        // The property is read once, when the instance is built, with a loopback default; setting
        // share.url later does not change the service.
        service = new Retrofit.Builder()
                .baseUrl(System.getProperty("share.url", "http://127.0.0.1/"))
                .callFactory(CallFactorySingleton.getFactory("oknv"))
                .addConverterFactory(GsonConverterProvider.getConverterFactory())
                .build()
                .create(Service.class);
    }

    public static RedirectApi getInstance() {
        if (instance == null) {
            synchronized (RedirectApi.class) {
                if (instance == null) {
                    instance = new RedirectApi();
                }
            }
        }
        return instance;
    }

    public Call<RedirectBean> redirect(String appshare, String url, String channel) {
        return service.redirect(appshare, url, channel);
    }
}
