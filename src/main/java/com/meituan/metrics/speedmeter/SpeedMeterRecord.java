/*
 * A MetricEvent whose name, value, meter type and task id are fixed at construction, with the task
 * id returned as the page name. reportType, reportTags and contextId are public fields set after
 * construction. fillJson always writes the fixed fields and reportType, and writes the step
 * timings, tags and context id only when they are non-null.
 */
package com.meituan.metrics.speedmeter;

import com.meituan.metrics.model.MetricEvent;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * One speed-meter report: a step's time since the meter started, or (detailed) every step's.
 */
public class SpeedMeterRecord extends MetricEvent {
    private final String name;
    private final long value;
    private final Map<String, Long> timings;
    private final int meterType;
    private final String taskId;
    /** 1 summary, 2 detailed. */
    public int reportType;
    public Map<String, Object> reportTags;
    public String contextId;

    public SpeedMeterRecord(String name, long value, int meterType, String taskId) {
        // Both short constructors leave timings null, so fillJson writes no steps object;
        // reportType stays 0 unless the second constructor sets it.
        this(name, value, null, meterType, taskId);
    }

    public SpeedMeterRecord(String name, long value, int meterType, String taskId, int reportType) {
        this(name, value, null, meterType, taskId);
        this.reportType = reportType;
    }

    public SpeedMeterRecord(String name, long value, Map<String, Long> timings, int meterType, String taskId) {
        this.name = name;
        this.value = value;
        this.timings = timings;
        this.meterType = meterType;
        this.taskId = taskId;
    }

    @Override
    public String getMetricName() {
        return name;
    }

    @Override
    public String getPageName() {
        return taskId;
    }

    @Override
    public double getMetricValue() {
        // The long value is widened to double here; fillJson writes the long itself.
        return value;
    }

    @Override
    public void fillJson(JSONObject json) throws JSONException {
        json.put("meter", meterType);
        json.put("task", taskId);
        json.put("value", value);
        // Written even when it was never set, in which case it is 0.
        json.put("reportType", reportType);
        if (timings != null) {
            // Each step name becomes a JSON key, e.g. {load=120} is written as
            // "steps":{"load":120}.
            json.put("steps", new JSONObject(timings));
        }
        if (reportTags != null) {
            json.put("tags", new JSONObject(reportTags));
        }
        if (contextId != null) {
            json.put("contextId", contextId);
        }
    }
}
