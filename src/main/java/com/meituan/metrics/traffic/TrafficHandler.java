/*
 * Keeps running byte totals of completed requests on the looper the handler is bound to. Every
 * message is handled there in turn, so the two arrays are only touched from that one thread.
 */
package com.meituan.metrics.traffic;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.meituan.metrics.util.Logger;

/**
 * The traffic monitor's thread: adds up the bytes of each completed request (message 1000) by
 * category, and on each start (message 1001) writes the totals so far to the log and begins anew.
 */
class TrafficHandler extends Handler {
    /**
     * Indexed by category 0 to 3, matching the clamp in handleMessage.
     */
    private final long[] upBytes = new long[4];
    private final long[] downBytes = new long[4];

    TrafficHandler(Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1000 && msg.obj instanceof RequestRecord) {
            RequestRecord record = (RequestRecord) msg.obj;
            // Any category outside 0..3, including the unsorted -1, is counted as 3; for example,
            // a record left at -1 adds its bytes to index 3.
            int category = record.category < 0 || record.category > 3 ? 3 : record.category;
            upBytes[category] += record.requestBodySize;
            downBytes[category] += record.responseBodySize;
        } else if (msg.what == 1001) {
            for (int i = 0; i < 4; i++) {
                if (upBytes[i] > 0 || downBytes[i] > 0) {
                    Logger.log("MetricsTraffic", "category " + i + ": up " + upBytes[i] + " B, down " + downBytes[i] + " B");
                }
                // Every slot is zeroed whether it was logged or not, so each 1001 starts a fresh
                // period.
                upBytes[i] = 0;
                downBytes[i] = 0;
            }
        }
    }
}
