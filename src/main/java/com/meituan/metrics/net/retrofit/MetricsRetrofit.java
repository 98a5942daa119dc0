/*
 * Holds one shared Retrofit client for metrics uploads, built in the private constructor with a
 * custom call factory and Gson conversion, and hands out unexecuted upload calls through a
 * MetricsRetrofitService proxy.
 */
package com.meituan.metrics.net.retrofit;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.converter.gson.GsonConverterFactory;
import com.sankuai.meituan.retrofit2.http.Body;

public class MetricsRetrofit {

    /**
     * Volatile lets threads that skip the lock in getInstance still see a fully built instance.
     */
    private static volatile MetricsRetrofit instance;
    private Retrofit retrofit;

    private MetricsRetrofit() {
        this.retrofit = new Retrofit.Builder()
                .baseUrl("https://dreport.example/")
                .callFactory(MetricsCallFactory.get())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public static MetricsRetrofit getInstance() {
        if (instance == null) {
            synchronized (MetricsRetrofit.class) {
                if (instance == null) {
                    instance = new MetricsRetrofit();
                }
            }
        }
        return instance;
    }

    public Call<Object> postMetricsData(@Body RequestBody requestBody) {
        // Creates a fresh service proxy on each call and reuses the base address as the full
        // request URL.
        return this.retrofit.create(MetricsRetrofitService.class).postMetricsData("https://dreport.example/", requestBody);
    }

}
