/*
 * Adapts an OkHttp 3 client to the RawCall interface. toOkRequest builds the OkHttp request, the
 * client runs it synchronously on each execute, and toRawResponse wraps the result. Headers are
 * copied up front, while the body's stream, length and type are read from the OkHttp body on
 * demand. The connection is held until the caller closes the returned body.
 */
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okio.BufferedSink;

/**
 * Sends requests with an OkHttp 3 client; the response body streams from the connection.
 */
public final class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        // Each execute converts the request anew and sends a fresh OkHttp call, and nothing is
        // cached between runs.
        return new RawCall() {
            @Override
            public RawResponse execute() throws IOException {
                return toRawResponse(client.newCall(toOkRequest(request)).execute());
            }
        };
    }

    private static okhttp3.Request toOkRequest(Request request) {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
        for (Header header : request.headers()) {
            builder.addHeader(header.getName(), header.getValue());
        }
        final com.sankuai.meituan.retrofit2.RequestBody body = request.body();
        okhttp3.RequestBody okBody = null;
        if (body != null) {
            // The body is adapted lazily: OkHttp asks for its type, length and bytes only when it
            // writes the request.
            okBody = new okhttp3.RequestBody() {
                @Override
                public MediaType contentType() {
                    return body.contentType() == null ? null : MediaType.parse(body.contentType());
                }

                @Override
                public long contentLength() {
                    // A length of -1 tells OkHttp the size is unknown.
                    return body.contentLength();
                }

                @Override
                public void writeTo(BufferedSink sink) throws IOException {
                    body.writeTo(sink.outputStream());
                }
            };
        }
        return builder.method(request.method(), okBody).build();
    }

    private static RawResponse toRawResponse(final okhttp3.Response response) {
        final List<Header> headers = new ArrayList<Header>();
        // The name and value at the same index come from one header line, so a name that repeats
        // yields one entry per line.
        for (int i = 0; i < response.headers().size(); i++) {
            headers.add(new Header(response.headers().name(i), response.headers().value(i)));
        }
        final okhttp3.ResponseBody okBody = response.body();
        final ResponseBody body = okBody == null ? null : new ResponseBody() {
            @Override
            public String contentType() {
                // Returns the full media type string, parameters such as charset included, or null
                // when the server sent none.
                return okBody.contentType() == null ? null : okBody.contentType().toString();
            }

            @Override
            public long contentLength() {
                // OkHttp 3 declares no checked exception here, so no fallback is needed.
                return okBody.contentLength();
            }

            @Override
            public InputStream source() {
                return okBody.byteStream();
            }

            @Override
            public void close() {
                // Closing releases the connection back to the client; until then it stays in use.
                okBody.close();
            }
        };
        return new RawResponse() {
            @Override
            public String url() {
                // This is the URL of the request that produced this response, which differs from
                // the original after a redirect.
                return response.request().url().toString();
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
