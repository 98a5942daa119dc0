/*
 * Lazily builds one shared Retrofit client for downloads and hands out calls that fetch a response
 * body for a raw URL. It is backed by an OkHttp client with a 60-second connect timeout and a
 * 20-second read timeout. Each request passes through a mock interceptor that asks the download
 * service for its current UUID at request time.
 */
package com.meituan.android.downloadmanager.retrofit;

import com.meituan.android.downloadmanager.MultiDownloadService;
import com.meituan.metrics.traffic.reflection.TrafficReflector;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory;
import com.sankuai.meituan.retrofit2.mock.MockInterceptor;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DownloadRetrofitClient {

    private Retrofit retrofit;

    private static volatile DownloadRetrofitClient instance;

    private DownloadRetrofitClient(final MultiDownloadService multiDownloadService) {
        OkHttpClient.Builder okHttpClient = new OkHttpClient.Builder();

        // The builder is hooked before build() is called, so whatever the hook adds applies to the
        // built client.
        TrafficReflector.hookOkHttpBuilder(okHttpClient);
        OkHttp3CallFactory callFactory = OkHttp3CallFactory.create(okHttpClient.
                connectTimeout(60000, TimeUnit.MILLISECONDS)
                .readTimeout(20000, TimeUnit.MILLISECONDS).build());
        this.retrofit = new Retrofit.Builder()
                .baseUrl("http://api.example/")
                .callFactory(callFactory)
                .addConverterFactory(DownloadConverterFactory.create())
                .addInterceptor(new MockInterceptor(multiDownloadService.getApplicationContext(), new MockInterceptor.UUIDListener() {
                    @Override
                    public String getUUID() {
                        return multiDownloadService.getCurrentUuid();
                    }
                }))
                .build();
    }

    /**
     * Double-checked locking on the volatile field creates the client once. The service passed on
     * the first call is the one captured, and the argument of any later call is ignored.
     */
    public static DownloadRetrofitClient getInstance(final MultiDownloadService multiDownloadService) {
        if (instance == null) {
            synchronized (DownloadRetrofitClient.class) {
                if (instance == null) {
                    instance = new DownloadRetrofitClient(multiDownloadService);
                }
            }
        }
        return instance;
    }


    /**
     * Creates the DownloadInterface implementation on each call and returns a Call that has not
     * run yet. The caller must execute or enqueue it.
     */
    public Call<ResponseBody> getDownloadCall(String rawUrl, String start, Map<String, String> headers) {
        return this.retrofit.create(DownloadInterface.class).getDownloadBody(rawUrl, start, headers);
    }
}
