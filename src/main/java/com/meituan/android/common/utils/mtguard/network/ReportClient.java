/*
 * Posts report text to the configured endpoint with OkHttp, asynchronously. Building through
 * Builder creates a client with a signing interceptor and a dispatcher limited to one request at a
 * time. That client is stored in a static field that postAsync reads, so the most recently built
 * ReportClient's client serves every instance. The HTTP outcome reaches the caller only through
 * ReportCallback, never through the return value.
 */
package com.meituan.android.common.utils.mtguard.network;

import android.content.Context;

import com.meituan.android.common.candy.SignedRequestInterceptor;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;
import com.meituan.android.common.utils.mtguard.RequestConfig;
import com.meituan.metrics.traffic.reflection.TrafficReflector;

import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Dispatcher;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ReportClient {

    protected Context context;
    private ReportCallback callback;
    /**
     * Shared by all instances and replaced each time a ReportClient is constructed.
     */
    private static OkHttpClient httpClient;

    private static OkHttpClient createHttpClient(Context context) {
        // A single-thread executor plus setMaxRequests(1) make enqueued reports run one after
        // another rather than in parallel.
        Dispatcher dispatcher = new Dispatcher(Executors.newSingleThreadScheduledExecutor());
        dispatcher.setMaxRequests(1);
        int timeout = RequestConfig.getTimeout();

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        TrafficReflector.instrument(builder);
        // Every request passes through SignedRequestInterceptor, which is built with the builder's
        // context.
        return builder.dispatcher(dispatcher)
                .addInterceptor(new SignedRequestInterceptor(context))
                .connectTimeout(timeout, TimeUnit.SECONDS)
                .readTimeout(timeout, TimeUnit.SECONDS)
                .writeTimeout(timeout, TimeUnit.SECONDS)
                .build();

    }

    protected ReportClient(Builder builder) {
        context = builder.context;
        callback = builder.listener;
        httpClient = createHttpClient(context);
    }

    /**
     * Null content is logged and rejected with false. Otherwise the request uses the fixed host,
     * port, scheme and path from RequestConfig, together with this instance's callback.
     */
    public boolean sendReport(String content, MTGContentType contentType) {
        if (content == null){
            MTGLogger.error(new NullPointerException("report failed, content is null"));
            return false;
        }
        return postAsync(RequestConfig.getHost(), RequestConfig.getPort(),
                RequestConfig.getScheme(), RequestConfig.getSignPath(), contentType, content,
                callback);
    }

    /**
     * Returns true as soon as the call is enqueued. Network errors and the HTTP status arrive
     * later on the dispatcher thread.
     */
    public boolean postAsync(String host, int port, String scheme, String path,
                             MTGContentType contentType, String content,
                             final ReportCallback callback) {
        OkHttpClient client = httpClient;
        String contentSubType = RequestConfig.getMimeType(contentType);
        RequestBody body = RequestBody.create(
            MediaType.parse(contentSubType),
            content
        );
        // OkHttp requires the encoded path to start with a slash, or build throws.
        HttpUrl url = new HttpUrl.Builder()
            .scheme(scheme)
            .port(port)
            .host(host)
            .encodedPath(path)
            .build();

        final Call okCall = client.newCall(
            new Request.Builder()
                .url(url)
                .addHeader("Content-Type", contentSubType)
                .post(body)
                .build()
        );

        okCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (callback != null)
                    callback.onRequestFailed(call, e);
                okCall.cancel();
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (callback != null) {
                    // A non-2xx response first reports an IOException through onRequestFailed and
                    // is then still passed to onResponseReceived, so the callback sees both for
                    // one call.
                    if (!response.isSuccessful()) {
                        callback.onRequestFailed(call,
                            new IOException("Unexpected code " + response));
                    }
                    callback.onResponseReceived(response);
                }
                okCall.cancel();
            }
        });

        return true;
    }

    /**
     * The setters and build are protected, so clients are built from this package or from
     * subclasses. Without setContext, context stays null.
     */
    public static class Builder {

        ReportCallback listener;
        Context context;

        public Builder() {
            listener = null;
            context = null;
        }

        protected Builder setListener(ReportCallback listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Rejects a null context with a NullPointerException at the moment it is set.
         */
        protected Builder setContext(Context context) {
            if (context == null) {
                throw new NullPointerException("context == null");
            }
            this.context = context;
            return this;
        }

        protected ReportClient build() {
            return new ReportClient(this);
        }
    }
}
