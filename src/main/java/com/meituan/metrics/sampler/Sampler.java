/*
 * A singleton that, once start has run, listens to activity lifecycle callbacks and drives a CPU
 * sampler and a memory sampler from one scheduled thread. On resume both samplers start on the
 * activity and sample calls are scheduled at a fixed rate. On pause that schedule is cancelled and
 * both samplers stop on the activity. start and the lifecycle handlers share the instance lock,
 * but the scheduled sample calls run on the timer's own thread.
 */
package com.meituan.metrics.sampler;

import android.app.Activity;

import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.lifecycle.ActivityLifecycleListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.sampler.cpu.CpuMetricSampler;
import com.meituan.metrics.sampler.memory.MemorySampler;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Samples the CPU and memory use of the page in front: the samplers start when a screen resumes,
 * sample at the configured interval, and stop (handing their page's event to the cache) when it
 * pauses.
 */
public final class Sampler implements ActivityLifecycleListener {
    private static Sampler instance;

    private final ScheduledExecutorService timer = Executors.newSingleThreadScheduledExecutor();
    /**
     * Null until start runs; the lifecycle handlers only run after start has set it, because the
     * listener is registered there.
     */
    private List<ActivitySampler> samplers;
    private long interval;
    private ScheduledFuture<?> sampling;

    public static synchronized Sampler getInstance() {
        if (instance == null) {
            instance = new Sampler();
        }
        return instance;
    }

    public synchronized void start(MetricsRemoteConfig config, long intervalMillis) {
        // start takes effect only once; later calls ignore their config and interval.
        if (samplers != null) {
            return;
        }
        // The list order, CPU then memory, is the order of every start, sample and stop call.
        samplers = Arrays.<ActivitySampler>asList(new CpuMetricSampler(config), new MemorySampler());
        interval = intervalMillis;
        LifecycleMonitor.getInstance().addActivityLifecycleListener(this);
    }

    @Override
    public void onActivityCreated(Activity activity) {
        // sampling follows the screen in front only
    }

    @Override
    public synchronized void onActivityResumed(Activity activity) {
        for (ActivitySampler sampler : samplers) {
            sampler.start(activity);
        }
        // The first sample comes one interval after resume, e.g. at 1 s, 2 s and so on for 1000
        // ms, until pause. scheduleAtFixedRate rejects an interval of zero or less with
        // IllegalArgumentException.
        sampling = timer.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                for (ActivitySampler sampler : samplers) {
                    sampler.sample();
                }
            }
        }, interval, interval, TimeUnit.MILLISECONDS);
    }

    @Override
    public synchronized void onActivityPaused(Activity activity) {
        if (sampling != null) {
            // cancel(false) does not interrupt a sample call that is already running on the timer
            // thread.
            sampling.cancel(false);
            sampling = null;
        }
        for (ActivitySampler sampler : samplers) {
            sampler.stop(activity);
        }
    }
}
