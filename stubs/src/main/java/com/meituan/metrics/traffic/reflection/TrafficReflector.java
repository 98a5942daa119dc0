// Stand-in for the metrics SDK's traffic hook: it adds a network interceptor that writes the bytes each request sends and receives to the log and reports them nowhere.
package com.meituan.metrics.traffic.reflection;

import android.util.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class TrafficReflector {

    private static final Interceptor COUNTER = new Interceptor() {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            long sent = request.body() != null ? Math.max(request.body().contentLength(), 0) : 0;
            Response response = chain.proceed(request);
            long received = response.body() != null ? Math.max(response.body().contentLength(), 0) : 0;
            record(request.url().host(), sent, received);
            return response;
        }
    };

    public static void install(OkHttpClient.Builder builder) {
        instrument(builder);
    }

    public static void hookOkHttpBuilder(OkHttpClient.Builder builder) {
        instrument(builder);
    }

    /** Adds the counter once to a builder; a builder that has it already is left as it is. */
    public static void instrument(OkHttpClient.Builder builder) {
        if (builder != null && !builder.networkInterceptors().contains(COUNTER)) {
            builder.addNetworkInterceptor(COUNTER);
            InterceptorManager.addInterceptors(builder);
        }
    }

    static void record(String host, long sent, long received) {
        Log.d("TrafficReflector", host + " sent " + sent + " received " + received);
    }
}
