/*
 * Samples CPU usage per page. start creates a PageCpuSampler for pages enabled in config, each
 * sample() adds one reading from the version-specific CpuReader to it, and stop passes it to
 * MetricsCache and clears it, so readings only count between start and stop. A failed read
 * disables sampling for good.
 */
package com.meituan.metrics.sampler.cpu;

import android.app.Activity;

import com.meituan.crashreporter.CrashReporter;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.MetricsConfig2;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.sampler.ActivitySampler;
import com.meituan.metrics.util.ActivityUtils;

import java.io.FileNotFoundException;

/**
 * Cpu的Sampler
 * 无法获取cpu信息的时候，标记disabled
 */
public class CpuMetricSampler implements ActivitySampler {

    /**
     * Null on Android 8.0 and later unless the remote config enables the top reader; sample() then
     * never reads.
     */
    private CpuReader reader;

    //记录是否禁用
    private boolean disabled = false;

    //当前的cpu的使用率
    private double cpuUsage;

    //当前页面的pageSampler
    private PageCpuSampler pageSampler;

    public CpuMetricSampler(
            MetricsRemoteConfig config) {
        this.reader = CpuSamplerFactory.create(config);
    }

    //页面加入采样
    @Override
    public void start(Activity activity) {
        //检查当前页面是否需要采样
        if (!MetricsConfig2.getInstance().isSampleEnabled(ActivityUtils.getActivityName(activity))) {
            // A page excluded from sampling reports zero usage and gets no PageCpuSampler.
            cpuUsage = 0;
            return;
        }

        //创建该页面的cpuSampler，结束时候才会上报
        pageSampler = new PageCpuSampler(
                ActivityUtils.getPageName(activity, LifecycleMonitor.pageMapping));
    }

    //页面结束采样
    @Override
    public void stop(Activity activity) {
        MetricsCache.getInstance().add(pageSampler);

        pageSampler = null;
    }

    @Override
    public double getCpuUsage() {
        return cpuUsage;
    }

    //进行采样
    @Override
    public void sample() {
        //上一次获取cpu信息失败,disabled会置为true
        //这之后不再进行采样
        if (disabled) {
            return;
        }

        if (pageSampler == null) {
            return;
        }

        if (reader == null) {
            return;
        }

        try {
            double cpu = reader.readCpuUsage();
            if (cpu < 0) {
                // A negative reading, from a read failure or a system total that did not advance,
                // turns sampling off permanently, since disabled is never reset.
                disabled = true;
                return;
            }

            cpuUsage = cpu;

            if (pageSampler != null) {
                pageSampler.addSample(cpuUsage);
            }
        } catch (Throwable t) {
            // Only a missing stat file disables sampling; other errors, such as unparsable
            // numbers, are reported and the next sample tries again.
            if (t instanceof FileNotFoundException) {
                disabled = true;
            }

            CrashReporter.report(t, 1, "metrics_cpu_sampler", false);
        }
    }
}
