// Stand-in for the metrics SDK's reporter (com.meituan.metrics.net.report): it keeps the events
// handed to it once started, and sends nothing.
package com.meituan.metrics.net.report;

import com.meituan.metrics.model.MetricEvent;

import java.util.ArrayList;
import java.util.List;

public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    private final List<MetricEvent> reported = new ArrayList<>();
    private volatile boolean started;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        started = true;
    }

    public synchronized void report(MetricEvent event) {
        if (started && event != null) {
            reported.add(event);
        }
    }

    public synchronized List<MetricEvent> getReported() {
        return new ArrayList<>(reported);
    }
}
