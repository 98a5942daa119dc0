/*
 * Describes a request to sign: URI parts, credentials, method, version, headers, body, user agent
 * and content type, all read by CandyPreprocessor when it builds the signed URI.
 */
package com.meituan.android.common.candy;

import java.net.URI;
import java.util.Map;

interface CandyOriginalMaterial {
    String getScheme();

    String getHost();

    int getPort();

    String getRawPath();

    String getUsername();

    String getPassword();

    CandyVersion getVersion();

    String getMethod();

    URI getUri();

    Map<String, String> getHeaders();

    byte[] getBody();

    String getUserAgent();

    String getContentType();
}
