/*
 * Process-wide entry point for logging: init creates the single Babel instance, initialises
 * HornManager and DebugFlags, and stores a context in ContextHolder. The sampler is built
 * asynchronously on a dedicated executor, so every tag passes until it exists. Record and report
 * calls return silently before init; otherwise recordEvent, recordMetric, reportLog and
 * reportDebugLog ask the instance whether the tag is sampled and forward to DebugFlags, while
 * reportLogs and reportLogImmediately forward without the sampling check.
 */
package com.meituan.android.common.babel;

import android.content.Context;

import com.meituan.android.common.horn.HornManager;
import com.meituan.android.common.kitefly.DebugFlags;
import com.meituan.android.common.kitefly.Log;
import com.sankuai.android.jarvis.ExecutorFactory;

import java.util.concurrent.Executor;

/**
 * external API
 */
public class Babel {

    public static String defaultTag;

    /**
     * Volatile because it is written on the executor thread and read by reporting threads; it
     * stays null until the background task finishes.
     */
    private volatile BabelSampler filter;

    private final Executor executor = ExecutorFactory.newExecutor("Babel-Babel");

    Babel(Context context) {
        // init Horn
        HornManager.init(context);

        DebugFlags.init(context);

        executor.execute(new Runnable() {
            public void run() {
                Babel.this.filter = new BabelSampler(context);
            }
        });
    }

    /**
     * Returns true while the sampler is still being built, so early events are not dropped by
     * sampling.
     */
    boolean shouldReport(String tag) {
        if (filter == null)
            return true;
        return filter.isSampled(tag);
    }

    private static volatile Babel sInstance = null;
    private static volatile boolean sInitialized = false;

    /**
     * Synchronized together with initWithAppInfo, so only the first call with a non-null context
     * creates the instance; later calls do nothing.
     */
    public static synchronized void init(final Context context) {
        if (context == null)
            return;

        if (!sInitialized) {
            sInstance = new Babel(context);
            setApplicationContext(context);
            sInitialized = true;
        }
    }

    public static synchronized void initWithAppInfo(final Context context, String appName, String appVersion) {
        if (context == null)
            return;

        if (!sInitialized) {
            sInstance = new Babel(context);
            setApplicationContext(context);
            sInitialized = true;
        }
        // Runs on every call, even when already initialised, so a later call can still update the
        // app name and version.
        DebugFlags.setAppInfo(appName, appVersion);
    }

    public static void reportThrowable(Throwable e) {
        if (!sInitialized)
            return;
    }

    public static void recordEvent(String tag, String action, java.util.Map<String, Object> payload) {
        if (!sInitialized)
            return;
        if (sInstance != null && sInstance.shouldReport(tag)) {
            DebugFlags.recordEvent(tag, action, payload);
        }
    }

    public static void recordMetric(String tag, String batch, java.util.Map<String, Object> metricMap) {
        if (!sInitialized)
            return;
        if (sInstance != null && sInstance.shouldReport(tag)) {
            DebugFlags.recordMetric(tag, batch, metricMap);
        }
    }

    public static void reportLog(Log log) {
        if (!sInitialized)
            return;
        if (sInstance != null && sInstance.shouldReport(log.getTag())) {
            DebugFlags.reportLog(log);
        }
    }

    public static void reportDebugLog(Log log) {
        if (!sInitialized)
            return;
        if (sInstance != null && sInstance.shouldReport(log.getTag())) {
            DebugFlags.reportDebugLog(log);
        }
    }

    public static void reportLogs(java.util.List<Log> logs) {
        if (!sInitialized)
            return;
        DebugFlags.reportLogs(logs);
    }

    public static void flush() {
        if (!sInitialized)
            return;
    }

    public static void reportLogImmediately(Log log) {
        if (!sInitialized)
            return;

        DebugFlags.reportLogImmediately(log);
    }

    /**
     * Stores the application context when one is available, otherwise the context that was passed
     * in.
     */
    private static void setApplicationContext(Context context) {
        Context appContext = context.getApplicationContext();
        if (appContext != null) {
            context = appContext;
        }
        ContextHolder.context = context;
    }
}
