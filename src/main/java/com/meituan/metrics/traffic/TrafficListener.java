/*
 * Callback contract through which completed RequestRecord objects are handed to observers such as
 * BigImageInterceptor.
 */
package com.meituan.metrics.traffic;

/**
 * Told of each request the traffic monitor saw complete.
 */
public interface TrafficListener {
    void onRequestCompleted(RequestRecord record);
}
