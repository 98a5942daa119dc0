// Stand-in for the metrics SDK's event base (com.meituan.metrics.model): a sample that writes
// itself as the JSON the metrics reporter would send.
package com.meituan.metrics.model;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class MetricEvent {

    public long timestamp = System.currentTimeMillis();
    public String extra;
    /** Where the event goes: 1 the batch of the cache, 2 reported at once, 3 both, -1 nowhere. */
    public int type = 1;

    public boolean isReportable() {
        return type != -1;
    }

    public String getMetricName() {
        return getEventName();
    }

    public String getEventName() {
        return "default";
    }

    public String getPageKey() {
        return getPageName();
    }

    public String getPageName() {
        return null;
    }

    public double getMetricValue() {
        return getAverage();
    }

    public double getAverage() {
        return 0;
    }

    public double getRatio() {
        return 0;
    }

    public void appendMetrics(JSONObject result) throws JSONException {
    }

    public void fillJson(JSONObject value) throws JSONException {
        appendMetrics(value);
    }

    public JSONObject toJson() throws JSONException {
        JSONObject json = new JSONObject();
        json.put("type", getMetricName());
        json.put("ts", timestamp);
        fillJson(json);
        return json;
    }
}
