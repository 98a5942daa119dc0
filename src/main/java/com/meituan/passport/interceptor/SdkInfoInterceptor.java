/*
 * Adds the SDK version, the join key from LoginRiskConfig and the host package name to each
 * request URL. Any of those parameters the URL already has is kept. One instance is shared
 * process-wide, and it keeps the context from the first getInstance call.
 */
package com.meituan.passport.interceptor;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.passport.LoginRiskConfig;
import com.sankuai.meituan.retrofit2.HttpUrl;
import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public class SdkInfoInterceptor implements Interceptor {

    private static SdkInfoInterceptor instance;

    private Context context;

    private SdkInfoInterceptor(Context context) {
        this.context = context;
    }

    /**
     * Later calls ignore their context argument. synchronized keeps concurrent first calls from
     * creating two instances.
     */
    public static synchronized SdkInfoInterceptor getInstance(Context context) {
        if (instance == null) {
            instance = new SdkInfoInterceptor(context);
        }
        return instance;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        HttpUrl httpUrl = HttpUrl.parse(originalRequest.url());

        // The URL is turned into an ASCII string, extended by appendSdkParams, and the rebuilt
        // request is passed down the chain.
        return chain.proceed(originalRequest.newBuilder().url(appendSdkParams(httpUrl.uri().toASCIIString())).build());
    }

    private String appendSdkParams(String url) {
        Uri originUri = Uri.parse(url);

        Uri.Builder uriBuilder = originUri.buildUpon();
        if (TextUtils.isEmpty(originUri.getQueryParameter("sdkVersion"))) {
            uriBuilder.appendQueryParameter("sdkVersion", "5.14.7");
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("joinkey"))) {
            // Added whenever the URL lacks joinkey, whatever value LoginRiskConfig returns.
            uriBuilder.appendQueryParameter("joinkey", LoginRiskConfig.getJoinKey());
        }

        if (TextUtils.isEmpty(originUri.getQueryParameter("packageName"))) {
            // A null context yields an empty packageName instead of an exception.
            uriBuilder.appendQueryParameter("packageName", context != null ? context.getPackageName() : "");
        }

        return uriBuilder.toString();
    }
}
