package com.meituan.metrics.sampler.memory;

import android.app.Activity;
import android.os.Debug;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.sampler.ActivitySampler;
import com.meituan.metrics.util.ActivityUtils;

public class MemorySampler implements ActivitySampler {
    private PageMemorySampler currentSample;
    private long pss;

    @Override
    public void start(Activity activity) {
        String pageName = ActivityUtils.getActivityName(activity);
        // The enable check uses the activity name, while the sample is keyed by the page name
        // built from LifecycleMonitor.pageMapping.
        if (!MetricsConfig.getInstance().isMemoryEnabled(pageName)) {
            // When disabled, no new sampler is created and the reported value is reset to 0.
            pss = 0;
            return;
        }
        currentSample = new PageMemorySampler(ActivityUtils.getPageName(activity, LifecycleMonitor.pageMapping));
    }

    @Override
    public void stop(Activity activity) {

        // Adds currentSample whether or not start created one, so it can be null here.
        MetricsCache.getInstance().add(currentSample);
        currentSample = null;
    }

    @Override
    public void sample() {
        if (currentSample != null) {
            // PSS is reported in KB, convert to bytes
            pss = Debug.getPss() << 10;
            currentSample.addSample(pss);
        }
    }

    @Override
    public double getCpuUsage() {
        // Returns the last PSS reading in bytes, not a CPU figure.
        return pss;
    }
}
