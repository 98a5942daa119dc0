/*
 * Adapts an OkHttp 2 client to the RawCall interface. get wraps the request in a call, and each
 * execute converts the request with toOkRequest, runs it synchronously on the client and wraps the
 * result with toRawResponse. Headers are copied once into a list. Body reads go straight to the
 * OkHttp response body, so the connection stays in use until the caller closes that body.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import okio.BufferedSink;

/**
 * Sends requests with an OkHttp 2 client; the response body streams from the connection.
 */
public final class OkHttpCallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    /**
     * Rejects a null client at construction, so the failure shows up here rather than on the first
     * execute.
     */
    private OkHttpCallFactory(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        this.client = client;
    }

    public static OkHttpCallFactory create(OkHttpClient client) {
        return new OkHttpCallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        // Nothing is converted until execute runs, and each execute builds and sends a new OkHttp
        // call, so executing the same RawCall twice sends the request twice.
        return new RawCall() {
            @Override
            public RawResponse execute() throws IOException {
                return toRawResponse(client.newCall(toOkRequest(request)).execute());
            }
        };
    }

    private static com.squareup.okhttp.Request toOkRequest(Request request) {
        com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.url());
        // addHeader keeps repeated names, so two headers with the same name are both sent.
        for (Header header : request.headers()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        final com.sankuai.meituan.retrofit2.RequestBody body = request.body();
        com.squareup.okhttp.RequestBody okBody = null;
        if (body != null) {
            okBody = new com.squareup.okhttp.RequestBody() {
                @Override
                public MediaType contentType() {
                    // A missing content type stays null, and MediaType.parse also gives null for a
                    // string it cannot parse.
                    return body.contentType() == null ? null : MediaType.parse(body.contentType());
                }

                @Override
                public long contentLength() {
                    // The length passes through unchanged, and OkHttp treats -1 as unknown.
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    // The body writes to a stream view of OkHttp's buffered sink.
                    body.writeTo(sink.outputStream());
                }
            };
        }
        return builder.method(request.method(), okBody).build();
    }

    private static RawResponse toRawResponse(final com.squareup.okhttp.Response response) {
        final List<Header> headers = new ArrayList<Header>();
        // Copies every header line in order and keeps duplicates, so later reads of headers never
        // touch the response.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        final com.squareup.okhttp.ResponseBody okBody = response.body();
        final ResponseBody body = okBody == null ? null : new ResponseBody() {
            @Override
            public String contentType() {
                return okBody.contentType() == null ? null : okBody.contentType().toString();
            }

            @Override
            public long contentLength() {
                // OkHttp 2 declares IOException here, so a failure reports -1 instead of throwing.
                try {
                    return okBody.contentLength();
                } catch (IOException e) {
                    return -1;
                }
            }

            @Override
            public InputStream source() {
                // A failure to open the stream is reported as a null source rather than an
                // exception.
                try {
                    return okBody.byteStream();
                } catch (IOException e) {
                    return null;
                }
            }

            @Override
            public void close() {
                try {
                    okBody.close();
                } catch (IOException ignored) {
                    // The connection is released either way.
                }
            }
        };
        return new RawResponse() {
            @Override
            public String url() {
                return response.request().urlString();
            }

            @Override
            public int code() {
                return response.code();
            }

            @Override
            public String reason() {
                return response.message();
            }

            @Override
            public List<Header> headers() {
                return headers;
            }

            @Override
            public ResponseBody body() {
                return body;
            }
        };
    }
}
