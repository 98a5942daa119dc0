/*
 * Callbacks through which an HTTP client reports the lifecycle of one request and hands over its
 * body streams, to be wrapped for byte counting.
 */
package com.meituan.metrics.traffic;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

public interface TrafficTracker {

    void onRequestSent();

    void onRequestFailed(String url);

    OutputStream wrapOutputStream(OutputStream stream);

    void onRequestStart(String url, Map<String, List<String>> headers);

    void setBodySize(long bytes);

    void onResponseReceived(int status, String statusText, Map<String, List<String>> headers);

    InputStream wrapInputStream(InputStream stream);
}
