/*
 * Adds platform, version code and version name parameters to each request URL, taking the version
 * data from the shared AppVersionInfo. Only parameters the URL does not already have are added.
 * One lazily created instance serves every caller.
 */
package com.meituan.passport.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.service.AppVersionInfo;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class UtmInterceptor implements Interceptor {

    private static UtmInterceptor instance;

    /**
     * synchronized so that concurrent first calls still create just one instance.
     */
    public static synchronized UtmInterceptor getInstance() {
        if (instance == null) {
            instance = new UtmInterceptor();
        }
        return instance;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        HttpUrl httpUrl = HttpUrl.parse(originalRequest.url());

        return chain.proceed(originalRequest.newBuilder().url(appendUtmParams(httpUrl.uri().toASCIIString())).build());
    }

    private String appendUtmParams(String url) {
        Uri originUri = Uri.parse(url);

        Uri.Builder uriBuilder = originUri.buildUpon();
        // utm_medium is added whenever it is absent. The two version parameters below also require
        // AppVersionInfo to hold data.
        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_medium"))) {
            uriBuilder.appendQueryParameter("utm_medium", "android");
        }

        AppVersionInfo appVersion = AppVersionInfo.getInstance();
        // A version code of -1 counts as unknown and adds no utm_term. For example, a code of 120
        // adds utm_term=120.
        if (TextUtils.isEmpty(originUri.getQueryParameter("utm_term")) && appVersion.hasVersionInfo() && appVersion.getVersionCode() != -1) {
            uriBuilder.appendQueryParameter("utm_term", String.valueOf(appVersion.getVersionCode()));
        }

        // An empty version name is skipped, just as -1 is skipped for the code.
        if (TextUtils.isEmpty(originUri.getQueryParameter("version_name")) && appVersion.hasVersionInfo() && !TextUtils.isEmpty(appVersion.getVersionName())) {
            uriBuilder.appendQueryParameter("version_name", appVersion.getVersionName());
        }

        return uriBuilder.toString();
    }
}
