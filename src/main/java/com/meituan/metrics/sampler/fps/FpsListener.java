/*
 * Declares an activity sampler that also receives untyped samples through onSample.
 */
package com.meituan.metrics.sampler.fps;

import com.meituan.metrics.sampler.ActivitySampler;

public interface FpsListener extends ActivitySampler {
    void onSample(Object sample);
}
