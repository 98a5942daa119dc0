/*
 * Reads the system property on every request, so setting or clearing it takes effect on the next
 * call without rebuilding the interceptor. A URL that fails to parse also sends the original
 * request unchanged.
 */
package com.sankuai.meituan.retrofit2.mock;

import android.content.Context;
import android.text.TextUtils;

import com.sankuai.meituan.retrofit2.Interceptor;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

/**
 * Sends requests to the mock server while the setting "retrofit.mock.url" (a system property)
 * names one: the path and query stay, the original host, port and scheme go along in headers, with
 * the device's uuid. Without the setting requests pass unchanged.
 */
public class MockInterceptor implements Interceptor {
    private final Context context;
    private final UUIDListener uuidListener;

    public MockInterceptor(Context context, UUIDListener uuidListener) {
        this.context = context;
        this.uuidListener = uuidListener;
    }

    @Override
    public RawResponse intercept(Chain chain) throws IOException {
        Request original = chain.request();
        String mockUrl = System.getProperty("retrofit.mock.url");
        if (TextUtils.isEmpty(mockUrl)) {
            return chain.proceed(original);
        }
        try {
            URI uri = new URI(original.url());
            URI mock = new URI(mockUrl);
            // Scheme, host and port come from the mock URL, and path and query from the original.
            // User info and fragment are dropped, a missing mock port (-1) is left out, and
            // toASCIIString escapes non-ASCII characters.
            String target = new URI(mock.getScheme(), null, mock.getHost(), mock.getPort(), uri.getPath(),
                    uri.getQuery(), null).toASCIIString();
            // A URL without an explicit port reports -1, so the default is filled in: an https URL
            // gets 443, and anything else gets 80.
            int port = uri.getPort() != -1 ? uri.getPort() : ("https".equals(uri.getScheme()) ? 443 : 80);
            Request.Builder builder = original.newBuilder().url(target)
                    .addHeader("MKOriginHost", uri.getHost())
                    .addHeader("MKOriginPort", String.valueOf(port))
                    .addHeader("MKScheme", uri.getScheme());
            // The uuid header is added only when a listener exists and returns a non-empty value.
            String uuid = uuidListener != null ? uuidListener.getUUID() : null;
            if (!TextUtils.isEmpty(uuid)) {
                builder.addHeader("mkunionid", uuid);
            }
            return chain.proceed(builder.build());
        } catch (URISyntaxException e) {
            return chain.proceed(original);
        }
    }

    /** Supplies the uuid the mock server knows the device by. */
    public interface UUIDListener {
        String getUUID();
    }
}
