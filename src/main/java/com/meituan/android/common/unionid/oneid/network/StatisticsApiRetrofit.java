/*
 * Lazily builds one shared Retrofit client with a fixed base URL and Gson converter, choosing its
 * transport once at construction, and hands out POST and PUT calls to caller-supplied URLs.
 */
package com.meituan.android.common.unionid.oneid.network;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;
import com.sankuai.meituan.retrofit2.http.Url;
import com.sankuai.meituan.retrofit2.raw.RawCall;

public class StatisticsApiRetrofit {

    private Retrofit retrofit;
    private static volatile StatisticsApiRetrofit sInstance = null;
    /**
     * Read only in the constructor, so it takes effect only if set before the first getInstance or
     * after release.
     */
    private static RawCall.Factory externalFactory;


    private StatisticsApiRetrofit() {
        String baseUrl = "https://api-unionid.example/unionid/";
        retrofit = new Retrofit.Builder().baseUrl(baseUrl)
                .callFactory(externalFactory != null ? externalFactory : StatisticsCallFactory.getInstance())
                .addConverterFactory(GsonConverterFactory.create()).build();
    }

    /**
     * Double-checked locking; the volatile field lets the unlocked first check see a fully built
     * instance.
     */
    public static StatisticsApiRetrofit getInstance() {
        if (sInstance == null) {
            synchronized (StatisticsApiRetrofit.class) {
                if (sInstance == null) {
                    sInstance = new StatisticsApiRetrofit();
                }
            }
        }
        return sInstance;
    }

    public Call<ResponseBody> postData(@Url String url, @Body RequestBody body) {
        // A service proxy is created on each call; the url argument gives the request target.
        return retrofit.create(ReportApiRetrofitService.class).postData(url, body);
    }

    public Call<ResponseBody> putData(@Url String url, @Body RequestBody body) {
        return retrofit.create(ReportApiRetrofitService.class).putData(url, body);
    }

    public static void setCallFactory(RawCall.Factory callFactory) {
        externalFactory = callFactory;
    }

    /**
     * After this, the next getInstance builds a fresh client with the default factory unless
     * setCallFactory is called first.
     */
    public static void release() {
        externalFactory = null;
        sInstance = null;
    }

}
