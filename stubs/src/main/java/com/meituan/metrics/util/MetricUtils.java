// Stand-in for the metrics SDK's util (com.meituan.metrics.util): one metric entry as JSON.
package com.meituan.metrics.util;

import org.json.JSONException;
import org.json.JSONObject;

public class MetricUtils {

    public static JSONObject buildMetric(String name, String value, JSONObject tags, String extra) throws JSONException {
        JSONObject metric = new JSONObject();
        metric.put("type", name);
        metric.put("value", value);
        if (tags != null) {
            metric.put("tags", tags);
        }
        if (extra != null) {
            metric.put("extra", extra);
        }
        return metric;
    }

    public static JSONObject buildMetric(String name, String value, JSONObject tags, long timestamp) throws JSONException {
        JSONObject metric = buildMetric(name, value, tags, (String) null);
        metric.put("ts", timestamp);
        return metric;
    }

    public static JSONObject createMetric(String name, String value, JSONObject extra, JSONObject tags) throws JSONException {
        JSONObject metric = buildMetric(name, value, tags, (String) null);
        if (extra != null) {
            metric.put("extra", extra.toString());
        }
        return metric;
    }
}
