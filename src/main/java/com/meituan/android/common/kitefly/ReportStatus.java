package com.meituan.android.common.kitefly;

/**
 * Holds a timestamp, a reported flag and a content length.
 */
class ReportStatus {
    long timestamp;
    boolean reported;
    long contentLength;
}
