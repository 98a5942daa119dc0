/*
 * Sends each request over a fresh HttpURLConnection inside execute. send sets the timeouts, method
 * and headers, writes any body, then captures status, reason, headers, body and final URL into
 * final locals. The finally block always disconnects, on success and on failure, so the returned
 * RawResponse holds only those captured values and never reads from the connection.
 */
package com.sankuai.meituan.retrofit2.callfactory.urlconnection;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Sends requests with the platform's {@link HttpURLConnection}; the body is read in full, so the
 * connection is closed when the response comes back.
 */
public final class UrlConnectionCallFactory implements RawCall.Factory {
    /**
     * Applied to both connecting and reading, so one call can wait up to 15 seconds for the
     * connection and then up to 15 seconds for each read.
     */
    private static final int TIMEOUT_MILLIS = 15000;

    private UrlConnectionCallFactory() {
    }

    public static UrlConnectionCallFactory create() {
        return new UrlConnectionCallFactory();
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            @Override
            public RawResponse execute() throws IOException {
                return send(request);
            }
        };
    }

    static RawResponse send(Request request) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url()).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            // HttpURLConnection throws a ProtocolException, which is an IOException, for a method
            // it does not support.
            connection.setRequestMethod(request.method());
            for (Header header : request.headers()) {
                connection.addRequestProperty(header.getName(), header.getValue());
            }
            RequestBody body = request.body();
            if (body != null) {
                connection.setDoOutput(true);
                // A Content-Type header given by the caller wins over the body's own type.
                if (body.contentType() != null && connection.getRequestProperty("Content-Type") == null) {
                    connection.setRequestProperty("Content-Type", body.contentType());
                }
                // The output stream is closed even when writeTo fails, and before the response is
                // requested.
                OutputStream out = connection.getOutputStream();
                try {
                    body.writeTo(out);
                } finally {
                    out.close();
                }
            }
            final int code = connection.getResponseCode();
            final String reason = connection.getResponseMessage();
            final List<Header> headers = new ArrayList<Header>();
            for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                // The status line appears in this map under a null key and is skipped, and every
                // other value becomes its own Header.
                if (entry.getKey() != null) {
                    for (String value : entry.getValue()) {
                        headers.add(new Header(entry.getKey(), value));
                    }
                }
            }
            // From 400 up, getInputStream would throw, so the error stream is read instead; it may
            // be null when the server sent no body.
            InputStream stream = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
            // getContentLength gives -1 when the length is unknown or too large for an int.
            final ResponseBody responseBody = ResponseBody.create(connection.getContentType(),
                    connection.getContentLength(), stream);
            if (stream != null) {
                stream.close();
            }
            final String url = connection.getURL().toString();
            return new RawResponse() {
                @Override
                public String url() {
                    return url;
                }

                @Override
                public int code() {
                    return code;
                }

                @Override
                public String reason() {
                    return reason;
                }

                @Override
                public List<Header> headers() {
                    return Collections.unmodifiableList(headers);
                }

                @Override
                public ResponseBody body() {
                    return responseBody;
                }
            };
        } finally {
            connection.disconnect();
        }
    }
}
