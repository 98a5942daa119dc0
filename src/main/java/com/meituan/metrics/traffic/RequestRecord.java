/*
 * Holds the facts of one tracked request as public mutable fields. TrafficHandler adds up its body
 * sizes by category, and TrafficListener implementations such as BigImageInterceptor read its size
 * and response headers.
 */
package com.meituan.metrics.traffic;

import com.meituan.metrics.util.ProcessUtils;

import java.util.List;
import java.util.Map;

/**
 * One request the traffic monitor follows: its address, headers, sizes, status and duration.
 * The category is -1 until the response sorts it (0 static, 1 page, 2 API, 3 other).
 */
public class RequestRecord {
    public final String url;
    /**
     * Stamped once, when the record is created, so it marks when tracking of the request began
     * rather than when any later setter runs.
     */
    public final long startTime = ProcessUtils.now();
    public int category = -1;
    public long duration;
    public int statusCode;
    public String statusText;
    public long requestBodySize;
    public long responseBodySize;
    public Map<String, List<String>> requestHeaders;
    public Map<String, List<String>> responseHeaders;

    public RequestRecord(String url) {
        this.url = url;
    }

    public void setRequestHeaders(String url, Map<String, List<String>> headers) {
        this.requestHeaders = headers;
    }

    public void setRequestBodySize(long size) {
        this.requestBodySize = size;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

    /**
     * Sets the status text and the response headers together; the status code arrives separately
     * through setStatusCode.
     */
    public void setResponseHeaders(String statusText, Map<String, List<String>> headers) {
        this.statusText = statusText;
        this.responseHeaders = headers;
    }

    public void setResponseBodySize(long size) {
        this.responseBodySize = size;
    }
}
