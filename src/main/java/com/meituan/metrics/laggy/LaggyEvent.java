/*
 * Carries one lag measurement for a page as a MetricEvent: its duration, threshold and sampled
 * stack traces. The stack traces are turned into text only when first requested, and that text is
 * then cached. fillJson puts the page name, a fixed "stack" type, that text and the threshold into
 * a one-element "metrics" array.
 */
package com.meituan.metrics.laggy;

import com.meituan.metrics.model.MetricEvent;
import com.meituan.metrics.util.StackTraceFormatter;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LaggyEvent extends MetricEvent {
    private final String pageName;
    private final long lagDuration;
    private final long threshold;
    private final List<StackTraceElement[]> stackTraces;
    private String cachedLagLog;
    public long timestamp;
    public String eventKey;

    public LaggyEvent(String pageName, long lagDuration, long threshold, List<StackTraceElement[]> stackTraces) {
        this.pageName = pageName;
        this.lagDuration = lagDuration;
        this.threshold = threshold;
        this.stackTraces = stackTraces;
    }

    public String getPageName() {
        return pageName;
    }

    public long getLagDuration() {
        return lagDuration;
    }

    public long getThreshold() {
        return threshold;
    }

    /**
     * The cache is checked against null, so a formatter result of null makes every call format
     * again.
     */
    public String getLagLog() {
        if (cachedLagLog != null) {
            return cachedLagLog;
        }
        cachedLagLog = StackTraceFormatter.format(stackTraces);
        return cachedLagLog;
    }

    @Override
    public String getPageKey() {
        return pageName;
    }

    @Override
    public double getRatio() {
        return 0.0;
    }

    @Override
    public void fillJson(JSONObject value) throws JSONException {
        JSONArray metrics = new JSONArray();
        JSONObject metric = new JSONObject();
        metric.put("pageName", pageName);
        metric.put("event_type", "stack");
        metric.put("lag_log", getLagLog());
        metric.put("threshold", threshold);
        metrics.put(metric);
        // JSONObject.put replaces any "metrics" value the caller's object already held.
        value.put("metrics", metrics);
    }

    @Override
    public String getEventName() {
        return "lag_log";
    }
}
