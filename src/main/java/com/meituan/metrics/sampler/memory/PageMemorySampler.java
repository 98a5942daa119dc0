/*
 * Accumulates memory samples for one page as a running average and a maximum, then writes both as
 * two metrics tagged with the page name into a JSON result, formatted with the decimalFormat and
 * timestamp inherited from BaseSampler.
 */
package com.meituan.metrics.sampler.memory;

import com.meituan.metrics.sampler.BaseSampler;
import com.meituan.metrics.util.MetricUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageMemorySampler extends BaseSampler {

    private final String pageName;

    private double average;
    private double max;

    private int count;

    PageMemorySampler(String pageName) {
        this.pageName = pageName;
    }

    void addSample(long value) {
        // Incremental mean that keeps no list of samples: with samples 100 then 200, the average
        // is 100 after the first call and (100*1+200)/2 = 150 after the second.
        average = (average * count + value) * 1.0 / (count + 1);
        if (max < value) {
            max = value;
        }
        ++count;
    }

    @Override
    public String getPageName() {
        return pageName;
    }

    @Override
    public double getAverage() {
        return average;
    }

    @Override
    public void appendMetrics(JSONObject result) throws JSONException {
        JSONArray metrics = new JSONArray();

        JSONObject tags = new JSONObject();
        tags.put("pageName", pageName);

        metrics.put(MetricUtils.buildMetric("mobile.memory.avg", decimalFormat.format(average), tags, timestamp));
        metrics.put(MetricUtils.buildMetric("mobile.memory.max", decimalFormat.format(max), tags, timestamp));

        result.put("metrics", metrics);
    }

    @Override
    public String getMetricName() {
        return "mobile.memory.avg";
    }
}
