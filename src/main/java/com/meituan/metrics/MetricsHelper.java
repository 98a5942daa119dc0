/*
 * An immutable pair of an Android Context and a MetricsConfig, fixed at construction and returned
 * unchanged by the two getters; neither is checked for null.
 */
package com.meituan.metrics;

import android.content.Context;

import com.meituan.metrics.config.MetricsConfig;

/**
 * What the metrics were started with: the app and its config.
 */
public class MetricsHelper {
    private final Context context;
    private final MetricsConfig config;

    public MetricsHelper(Context context, MetricsConfig config) {
        this.context = context;
        this.config = config;
    }

    public Context getContext() {
        return context;
    }

    public MetricsConfig getConfig() {
        return config;
    }
}
