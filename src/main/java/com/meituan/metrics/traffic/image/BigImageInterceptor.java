/*
 * Flags oversized image responses by checking each completed request's body size and Content-Type
 * header, then writing a warning to the log.
 */
package com.meituan.metrics.traffic.image;

import com.meituan.metrics.traffic.RequestRecord;
import com.meituan.metrics.traffic.TrafficListener;
import com.meituan.metrics.util.Logger;

import java.util.List;

/**
 * Watches for images larger than the threshold (in bytes) and writes each to the log.
 */
public class BigImageInterceptor implements TrafficListener {
    private final long threshold;

    public BigImageInterceptor(long threshold) {
        this.threshold = threshold;
    }

    @Override
    public void onRequestCompleted(RequestRecord record) {
        // The size must be strictly larger: with a threshold of 100000, a 100000-byte body is
        // skipped and a 100001-byte one goes on to the type check.
        if (record.responseBodySize <= threshold || record.responseHeaders == null) {
            return;
        }
        List<String> type = record.responseHeaders.get("Content-Type");
        // Only the first Content-Type value is looked at.
        if (type != null && !type.isEmpty() && type.get(0).startsWith("image/")) {
            Logger.warn("MetricsBigImage", record.url + ": " + record.responseBodySize + " B");
        }
    }
}
