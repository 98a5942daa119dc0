/*
 * Adds signing to outgoing OkHttp requests. intercept passes each request to sign, which copies
 * the body bytes, content type and headers and hands them with the URI to
 * CandyUri.buildUriWithBodyAndKey. sign then rebuilds the request with the returned URI and with
 * the headers that call placed in an output map. The version and policy passed along are fields of
 * the base class, and setPolicy changes the policy for every later request. Any failure while
 * signing sends the original request.
 */
package com.meituan.android.common.candy;

import android.content.Context;

import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.Buffer;

/**
 * Signs each request it sees: the URL gets the signing parameters of {@link CandyUri} and the
 * headers it hands back are added. A request that can't be signed goes out unchanged.
 */
public class SignedRequestInterceptor extends CandyBase implements Interceptor {
    private final Context context;

    public SignedRequestInterceptor(Context context) {
        // Keeps the application context when there is one, so the interceptor does not hold on to
        // an Activity; a null context stays null.
        this.context = context == null ? null : context.getApplicationContext() != null
                ? context.getApplicationContext() : context;
    }

    public void setPolicy(CandyPolicy policy) {
        this.policy = policy;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        Request signed = sign(request);
        // A null from sign means signing failed or produced no URI, so the unsigned request
        // proceeds.
        return chain.proceed(signed != null ? signed : request);
    }

    Request sign(Request request) {
        try {
            byte[] body = new byte[0];
            String contentType = null;
            RequestBody requestBody = request.body();
            if (requestBody != null) {
                Buffer buffer = new Buffer();
                // Writes the whole body into memory so its bytes can be signed; a body without a
                // content type gives a null type.
                requestBody.writeTo(buffer);
                body = buffer.readByteArray();
                MediaType type = requestBody.contentType();
                contentType = type == null ? null : type.toString();
            }
            Map<String, String> requestHeaders = new HashMap<>();
            for (String name : request.headers().names()) {
                // header(name) gives the last value for a name, so a header sent more than once
                // contributes a single value.
                requestHeaders.put(name, request.header(name));
            }
            // Output map: the signing call fills it with the headers to add.
            Map<String, String> extraHeaders = new HashMap<>();
            URI uri = CandyUri.buildUriWithBodyAndKey(context, request.url().uri(), body,
                    request.header("User-Agent"), contentType, extraHeaders, request.method(),
                    requestHeaders, version, policy);
            if (uri == null) {
                return null;
            }
            Request.Builder builder = request.newBuilder().url(uri.toURL());
            for (Map.Entry<String, String> header : extraHeaders.entrySet()) {
                if (header.getKey() != null && header.getValue() != null) {
                    // header() replaces any existing value with the same name; null names or
                    // values are skipped.
                    builder.header(header.getKey(), header.getValue());
                }
            }
            return builder.build();
        } catch (Exception e) {
            MTGLogger.error(e);
            return null;
        }
    }
}
