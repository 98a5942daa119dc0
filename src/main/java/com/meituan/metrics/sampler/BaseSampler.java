/*
 * Common base for sampler events, giving a "default" metric name and type that subclasses
 * override, and a shared two-decimal formatter.
 */
package com.meituan.metrics.sampler;

import com.meituan.metrics.model.MetricEvent;

import java.text.DecimalFormat;

public abstract class BaseSampler extends MetricEvent {
    protected static final DecimalFormat decimalFormat = new DecimalFormat("#.##");

    @Override
    public String getMetricName() {
        return "default";
    }

    public String getSamplerType() {
        return "default";
    }
}
