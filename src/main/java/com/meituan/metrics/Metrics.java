/*
 * Holds the process-wide metrics singleton. init stores the application context and config, starts
 * the worker threads and the cache, and then loads remote config on a background pool. That remote
 * config switches lag, ANR, big-image, speed-meter and sampler monitoring on or off. MetricsCache
 * calls the interceptor chain owned here whenever it queues an event, and setTags, setPage and
 * report forward to the speed meter.
 */
package com.meituan.metrics;

import android.content.Context;
import android.os.AsyncTask;

import com.meituan.android.common.babel.Babel;
import com.meituan.crashreporter.CrashReporter;
import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.config.MetricsRemoteConfig;
import com.meituan.metrics.config.MetricsRemoteConfigV2;
import com.meituan.metrics.config.RemoteConfigManager;
import com.meituan.metrics.laggy.LaggyDispatcher;
import com.meituan.metrics.net.report.ReportManager;
import com.meituan.metrics.sampler.Sampler;
import com.meituan.metrics.speedmeter.SpeedMeter;
import com.meituan.metrics.traffic.TrafficProcessor;
import com.meituan.metrics.traffic.image.BigImageInterceptor;
import com.meituan.metrics.util.Logger;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.snare.DefaultSnareHandler;
import com.meituan.snare.SnareHandler;

import java.util.Map;

/**
 * Entry point of this library.
 */
public class Metrics {
    private static Metrics instance;

    protected Metrics() {
    }

    public static boolean debug = false;

    /**
     * Creates the single instance lazily; the second null check inside the lock stops two threads
     * that both saw null from each creating one.
     */
    public static Metrics getInstance() {
        if (instance == null) {
            synchronized (Metrics.class) {
                if (instance == null) {
                    instance = new Metrics();
                }
            }
        }
        return instance;
    }

    private Context context;

    public Context getContext() {
        return context;
    }

    private MetricsConfig config;


    private static MetricsHelper cache;

    public static MetricsHelper getCache() {
        return cache;
    }

    private final InterceptorChain interceptors = new InterceptorChain();

    public InterceptorChain getInterceptors() {
        return interceptors;
    }

    public Metrics init(Context context, MetricsConfig config) {
        // Only the first call takes effect; a later call, even with a different config, logs a
        // warning and returns the existing instance.
        if (this.context != null) {
            Logger.warn("Metrics", "Metrics already initialized.");
            return this;
        }
        Context appContext = context.getApplicationContext();
        this.context = appContext;
        this.config = config;
        ThreadManager.getInstance().init();
        TrafficProcessor.getInstance().startThread();
        //init babel
        Babel.init(appContext);
        cache = new MetricsHelper(appContext.getApplicationContext(), config);

        // The cache is initialised here, before the background task below, whose remote-config
        // step calls MetricsCache.updateConfig.
        MetricsCache.getInstance().init(appContext);

        // Traffic start, remote config loading and report start run in this order off the calling
        // thread, so reporting begins only after limits and monitors are set up.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                TrafficProcessor.getInstance().start();
                loadRemoteConfig();
                ReportManager.getInstance().start();
            }
        });
        return this;
    }

    private SpeedMeter speedMeter = SpeedMeter.startTotal();


    private void loadRemoteConfig() {
        final MetricsRemoteConfig v1Config = RemoteConfigManager.getInstance().getRemoteConfig();
        // Without v1 config, the cache limits are not updated and none of the monitors below are
        // configured.
        if (v1Config == null) {
            return;
        }
        final MetricsRemoteConfigV2 v2Config = RemoteConfigManager.getInstance().getRemoteConfigV2();

        MetricsCache.getInstance().updateConfig(v1Config, v2Config);
        //laggy监控
        if ((config.isLagEnabled() && v2Config.isLagEnable()) || (config.isAnrEnabled() && v2Config.isAnrEnable())) {
            LaggyDispatcher.getInstance().init(config.isLagEnabled() && v2Config.isLagEnable(), v2Config.lagThreshold, v2Config.maxReportCallstackTimes, config.isAnrEnabled() && v2Config.isAnrEnable());
        } else {
            LaggyDispatcher.getInstance().initLag(config.isLagEnabled() && v2Config.isLagEnable(), v2Config.lagThreshold, v2Config.maxReportCallstackTimes);
        }
        //大图监控
        if (config.isBigImageEnabled() && v1Config.isBigImageEnable() && v1Config.bigImageThreshold > 0) {
            TrafficProcessor.getInstance().addListener(new BigImageInterceptor(v1Config.bigImageThreshold));
        }
        // The speed meter keeps running only when both the local and the remote switch allow it;
        // otherwise it is finished here.
        if (config.isSpeedMeterEnabled() && RemoteConfigManager.getInstance().isSpeedMeterEnabled()) {
            //do nothing
        } else {
            if (speedMeter != null) {
                speedMeter.finish();
            }
        }
        if (config.isSamplerEnabled()) {
            Sampler.getInstance().start(v1Config, config.getSamplerConfig());
        }

        if (Metrics.debug) {
            Logger.debug("Metrics", "initialized with " + v1Config.toString());
        }
    }

    /**
     * Builds a fallback config with a DefaultSnareHandler when none is set. init can still replace
     * it later, because init checks context, not config.
     */
    public MetricsConfig getConfig() {
        if (config == null) {
            config = new MetricsConfig() {

                @Override
                public SnareHandler getSnareHandler() {
                    return new DefaultSnareHandler();
                }

                @Override
                public String getToken() {
                    return "";
                }

                @Override
                public String getChannel() {
                    return "";
                }

                @Override
                public String getUuid() {
                    return "";
                }
            };
        }
        return config;
    }

    public Metrics report() {
        return setTags(null, null);
    }

    /**
     * Tags are not stored; they are only passed along with the page to the speed meter's report.
     */
    public Metrics setTags(Map<String, Object> tags, String page) {
        if (speedMeter != null) {
            speedMeter.report(tags, page);
        }
        return this;
    }

    /**
     * The name is recorded as a step on the speed meter and is not kept anywhere else.
     */
    public Metrics setPage(String stepName) {
        if (speedMeter != null) {
            speedMeter.recordStep(stepName);
        }
        return this;
    }

    public static void reportException(Throwable t, int configId, String configName, boolean isPager) {
        CrashReporter.report(t, configId, configName, isPager);
    }

}
