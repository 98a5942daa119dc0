/*
 * Public entry point that signs a request URI. Each of the three builders wraps its arguments in
 * an anonymous CandyMaterialBase without credentials and runs CandyPreprocessor.buildUri. It
 * returns the signed URI, or null when building throws, since the exception is only logged.
 * Afterwards it writes into the caller's extraHeaders map in place: a non-empty AesCipher.mtgDid
 * under mtgdid, and any headers the preprocessor reports.
 */
package com.meituan.android.common.candy;

import android.content.Context;
import android.text.TextUtils;

import java.net.URI;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import com.meituan.android.common.mtguard.AesCipher;
import com.meituan.android.common.utils.mtguard.MTGLog.MTGLogger;

import org.apache.http.Header;

public class CandyUri {
    public static URI buildUri(Context context, URI uri, final String userAgent, final String contentType,
                               Map<String, String> extraHeaders, final CandyVersion version, final CandyPolicy policy) {
        // GET form: isPost is false, and an empty body means nothing is appended to the signed
        // message; there is no explicit method and there are no request headers.
        return buildUriInternal(context, uri, false, new byte[0], userAgent, contentType, extraHeaders, null, null, version, policy);
    }

    public static URI buildUriWithBody(Context context, URI uri, final byte[] body, final String userAgent, final String contentType,
                                       Map<String, String> extraHeaders, Map<String, String> requestHeaders, final CandyVersion version, final CandyPolicy policy) {
        // POST with body; the method comes from isPost, so it is signed as POST.
        return buildUriInternal(context, uri, true, body, userAgent, contentType, extraHeaders, null, requestHeaders, version, policy);
    }

    public static URI buildUriWithBodyAndKey(Context context, URI uri, final byte[] body, final String userAgent, final String contentType,
                                             Map<String, String> extraHeaders, final String method, Map<String, String> requestHeaders, final CandyVersion version, final CandyPolicy policy) {
        // Like buildUriWithBody, but a non-empty method replaces POST in the signed message.
        return buildUriInternal(context, uri, true, body, userAgent, contentType, extraHeaders, method, requestHeaders, version, policy);
    }

    private static URI buildUriInternal(Context context, URI uri, final boolean isPost, final byte[] body, final String userAgent, final String contentType,
                                        Map<String, String> extraHeaders, final String method, Map<String, String> requestHeaders, final CandyVersion version, final CandyPolicy policy) {

        CandyMaterialBase candyOriginalMaterial = new CandyMaterialBase() {
            @Override
            protected URI uri() {
                return uri;
            }

            @Override
            protected boolean isPost() {
                return isPost;
            }

            @Override
            public byte[] getBody() {
                return body;
            }

            @Override
            public String getUserAgent() {
                return userAgent;
            }

            @Override
            public String getContentType() {
                return contentType;
            }

            @Override
            protected CandyVersion defaultVersion() {
                return version;
            }

            @Override
            protected CandyPolicy policy() {
                return policy;
            }

            @Override
            protected String username() {
                return null;
            }

            @Override
            protected String password() {
                return null;
            }
        };
        if (!TextUtils.isEmpty(method)) {
            // Upper-cased with the default Locale, e.g. patch becomes PATCH.
            candyOriginalMaterial.setMethod(method.toUpperCase(Locale.getDefault()));
        }
        // The preprocessor reads these to detect a gzip Content-Encoding, which stops a form body
        // from being parsed.
        candyOriginalMaterial.setHeaders(requestHeaders);
        CandyPreprocessor candyPreprocessor = new CandyPreprocessor(candyOriginalMaterial);
        URI finalUri = null;
        try {
            // Any exception, such as one for a null context or URI, is logged and leaves finalUri
            // null.
            finalUri = candyPreprocessor.buildUri(context);
        } catch (Exception e) {
            MTGLogger.error(e);
        }
        Header[] headers = candyPreprocessor.getHeaders();
        try {
            // Failures here, such as an unmodifiable map rejecting put, are logged so that the
            // signed URI is still returned.
            if (AesCipher.mtgDid != null && !AesCipher.mtgDid.isEmpty()) {
                if (extraHeaders != null) {
                    extraHeaders.put("mtgdid", AesCipher.mtgDid);
                } else {
                    // This new map is local; a caller that passed null receives no headers from
                    // it.
                    extraHeaders = new HashMap<>();
                    extraHeaders.put("mtgdid", AesCipher.mtgDid);
                }
            }
        } catch (Exception e) {
            MTGLogger.error(e);
        }
        // A header whose name is already in extraHeaders overwrites that entry.
        if (headers != null && extraHeaders != null) {
            for (Header header : headers) {
                // Copied only when there is a map to receive the headers.
                extraHeaders.put(header.getName(), header.getValue());
            }
        }
        return finalUri;
    }
}
