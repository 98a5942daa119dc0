/*
 * Lifecycle contract for samplers: start and stop bracket a page, and sample takes readings in
 * between.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;

public interface ActivitySampler {
    void start(Activity activity);

    double getCpuUsage();

    void stop(Activity activity);

    void sample();
}
