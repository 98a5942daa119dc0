/*
 * One process-wide instance owns a background HandlerThread, creates the LaggyMonitor once through
 * init, and receives the monitor's callbacks. Lag events past the configured count are discarded.
 * The counter is checked and raised under the instance lock, so two concurrent callbacks cannot
 * both take the last slot. The rest are wrapped in a LaggyEvent with the current page and
 * threshold and added to MetricsCache, while ANR events are only logged as a warning.
 */
package com.meituan.metrics.laggy;

import android.os.Handler;
import android.os.HandlerThread;

import com.meituan.metrics.cache.MetricsCache;
import com.meituan.metrics.laggy.anr.AnrListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.util.Logger;

import java.util.List;

/**
 * Starts the main thread's lag (and ANR) watch and turns what it sees into metric events: each lag
 * of the page in front goes to the metrics cache, at most the configured number of times; an ANR
 * is written to the log.
 */
public final class LaggyDispatcher implements LaggyListener, AnrListener {
    private static LaggyDispatcher instance;

    private final Handler handler;
    private LaggyMonitor monitor;
    private long threshold;
    private int maxReports;
    private int reported;

    private LaggyDispatcher() {
        // The thread starts in the constructor and is never quit in this class, so its looper
        // lives as long as the singleton.
        HandlerThread thread = new HandlerThread("metrics-laggy");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized LaggyDispatcher getInstance() {
        if (instance == null) {
            instance = new LaggyDispatcher();
        }
        return instance;
    }

    Handler getHandler() {
        return handler;
    }

    public synchronized void init(boolean lagEnabled, long lagThreshold, int maxReportTimes, boolean anrEnabled) {
        // Only the first init takes effect; later calls, whatever their arguments, return without
        // changing the threshold or the report limit.
        if (monitor != null) {
            return;
        }
        threshold = lagThreshold;
        maxReports = maxReportTimes;
        monitor = LaggyMonitor.create(lagEnabled, lagThreshold, anrEnabled);
        // The ANR listener is registered only when ANR watching is on; the lag flag goes to the
        // monitor itself.
        if (anrEnabled) {
            monitor.setAnrListener(this);
        }
        monitor.start();
    }

    /**
     * Does nothing when lag is disabled, and always passes ANR as off. Because init returns once a
     * monitor exists, whichever of init and initLag runs first fixes the settings.
     */
    public void initLag(boolean lagEnabled, long lagThreshold, int maxReportTimes) {
        if (lagEnabled) {
            init(true, lagThreshold, maxReportTimes, false);
        }
    }

    @Override
    public void onLaggyEvent(long lagDuration, String threadName, List<StackTraceElement[]> stackTraces) {
        synchronized (this) {
            // With maxReports 3, the fourth and every later event is dropped; with 0, none is
            // reported. reported is never reset in this class.
            if (reported >= maxReports) {
                return;
            }
            reported++;
        }
        // The event is built outside the lock and takes the page that is current when the callback
        // runs.
        MetricsCache.getInstance().add(new LaggyEvent(LifecycleMonitor.currentPage, lagDuration, threshold, stackTraces));
    }

    @Override
    public void onAnrEvent(String processName, String reason, List<StackTraceElement[]> stackTraces) {
        Logger.warn("MetricsAnr", processName + " stuck on page " + LifecycleMonitor.currentPage);
    }
}
