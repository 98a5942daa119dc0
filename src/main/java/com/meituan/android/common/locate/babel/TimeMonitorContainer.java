/*
 * Holds four named root time monitors, which share one background worker thread, and reports each
 * one at most once. Callers get monitors by name through getMonitor and record events on them.
 * Then track flushes cached timings into the named root and starts it. Starting posts the report
 * to the worker thread, and the callback records the name as finished. Once four names have
 * finished, the worker thread quits. Whenever no application context is available, callers get
 * detached monitors that record nothing.
 */
package com.meituan.android.common.locate.babel;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.meituan.android.common.locate.provider.ContextHolder;
import com.meituan.android.common.locate.util.LogUtils;
import com.meituan.android.common.locate.util.TaskExecutor;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A container for time monitors.
 * <p/>
 * It keeps the root {@link TimeMonitor}s for startup init, startup locate, first locate and
 * startup perf. When a root monitor is tracked by {@link #track(String)}, previously cached
 * tracking points are flushed into it and the monitor reports its timings.
 *
 * @see TimeMonitor
 * @see BabelReporter
 */
public class TimeMonitorContainer {

    /**
     * A single thread serves all four monitors, so their reports run one after another in the
     * order they were posted.
     */
    private HandlerThread workerThread;

    private TimeMonitor startupInitMonitor;

    private TimeMonitor startupLocateMonitor;

    private TimeMonitor firstLocateMonitor;

    private TimeMonitor startupPerfMonitor;

    /**
     * Cached timings keyed by root monitor name; flushCachedTimings merges the map for a name into
     * that root just before it starts.
     */
    private static ConcurrentHashMap<String, ConcurrentHashMap<String, Object>> containers = new ConcurrentHashMap<>(4);

    /**
     * Holds the names of root monitors whose report has finished. It is written from the worker
     * thread and read by track, so it uses a thread-safe list.
     */
    private CopyOnWriteArrayList<String> finishedKeys;

    /**
     * Created eagerly when the class loads, so the worker thread starts on first use of the class.
     */
    private static final TimeMonitorContainer INSTANCE = new TimeMonitorContainer();

    private TimeMonitorContainer() {
        try {
            this.finishedKeys = new CopyOnWriteArrayList<>();
            this.workerThread = new HandlerThread("TimeMonitorContainer");
            workerThread.start();
            Handler h = new Handler(workerThread.getLooper());
            this.startupInitMonitor = new TimeMonitor(h, "locator_startup_init");
            this.startupLocateMonitor = new TimeMonitor(h, "locator_startup_locate");
            this.firstLocateMonitor = new TimeMonitor(h, "locator_first_locate");
            this.startupPerfMonitor = new TimeMonitor(h, "locate_startup_perf");
            // The init and locate monitors share the first-locate monitor's timings map. So
            // copyToParent on either one writes straight into what the first-locate monitor will
            // report.
            startupInitMonitor.linkParent(firstLocateMonitor);
            startupLocateMonitor.linkParent(firstLocateMonitor);
        } catch (Throwable thr) {
            // If anything fails here, some monitor fields may stay null. getMonitor then throws
            // and falls back to a detached monitor.
            LogUtils.log(thr);
        }
    }

    /**
     * Returns the held context, or null. Each non-null call queues a Babel setup task, but
     * BabelReporter creates its instance and calls Babel.init only on the first one.
     */
    private Context ensureContext() {
        Context context = ContextHolder.getContext();
        if (context != null) {
            //initialize babel when tracking
            TaskExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    BabelReporter.getInstance(context);
                }
            });
        }
        return context;
    }

    public static TimeMonitorContainer getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the shared root monitor for one of the four known names. For any other name, a
     * missing context or a failed setup, it returns a new TimeMonitor with a null handler and
     * name. That monitor ignores every mark and put call, and start does nothing.
     */
    public TimeMonitor getMonitor(String name) {
        try {
            Context ctx = ensureContext();
            if (ctx == null) {
                return new TimeMonitor(null, null);
            }
            if (startupInitMonitor == null || firstLocateMonitor == null
                    || startupLocateMonitor == null) {
                // failed to initialize this object, tracking is skipped by returning an empty monitor.
                throw new IllegalStateException("Failed to initialize TimeMonitorContainer ");
            }
            // Names must match exactly; for example, "locator_startup_init" returns the shared
            // instance, while "startup_init" gets a fresh detached monitor.
            if ("locator_startup_init".equals(name)) {
                return startupInitMonitor;
            } else if ("locator_first_locate".equals(name)) {
                return firstLocateMonitor;
            } else if ("locator_startup_locate".equals(name)) {
                return startupLocateMonitor;
            } else if ("locate_startup_perf".equals(name)) {
                return startupPerfMonitor;
            } else {
                return new TimeMonitor(null, null);
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
            return new TimeMonitor(null, null);
        }
    }

    /**
     * Merge the cached timings for the given root monitor into it.
     */
    private void flushCachedTimings(String name) {
        // Only the init, first-locate and startup-locate roots take cached timings;
        // "locate_startup_perf" is never merged here.
        ConcurrentHashMap<String, Object> timings = containers.get(name);
        if (timings != null && timings.size() > 0) {
            if (startupInitMonitor == null || firstLocateMonitor == null || startupLocateMonitor == null) {
                return;
            } else if ("locator_startup_init".equals(name)) {
                startupInitMonitor.mergeTimings(timings);
            } else if ("locator_first_locate".equals(name)) {
                firstLocateMonitor.mergeTimings(timings);
            } else if ("locator_startup_locate".equals(name)) {
                startupLocateMonitor.mergeTimings(timings);
            }
        }
    }

    /**
     * Check if a root monitor needs to finish for reporting its json-ed result to server.
     *
     * @param name The root monitor's name, for startup_init, startup_locate and first_locate.
     */
    public void track(String name) {
        // Without a context nothing is reported, and the name is not recorded, so a later call can
        // still start it.
        if (ensureContext() == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(name)) {
                return;
            }
            // Unknown names give a detached monitor whose start returns at once with no callback,
            // so such names never reach finishedKeys.
            final TimeMonitor timeMonitor = this.getMonitor(name);
            if (timeMonitor == null) {
                return;
            }

            if (finishedKeys == null) {
                return;
            } else if (finishedKeys.contains(name)) {
                return;
            }
            // The merge has to come before start, because the report posted by start reads the
            // same timings map on the worker thread.
            this.flushCachedTimings(name);
            if (timeMonitor instanceof TimeMonitorContainer.Startable) {
                ((TimeMonitorContainer.Startable) timeMonitor).start(new StartCallback() {
                    @Override
                    public void onStateChanged(int state) {
                        if (state == TimeMonitor.STATE_FINISHED) {
                            finishedKeys.add(name);
                            // Only the four root names can be added, each at most once. So the
                            // size reaches 4 only after all four roots have reported, and then the
                            // worker thread stops.
                            if (finishedKeys.size() >= 4) {
                                if (workerThread != null) {
                                    try {
                                        workerThread.quit();
                                    } catch (Exception e) {
                                    }
                                }
                            }
                        }
                    }
                });
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

    /**
     * Implemented by TimeMonitor. start records the callback and reports asynchronously.
     */
    public interface Startable {

        void start(TimeMonitorContainer.StartCallback callback);
    }

    /**
     * Receives the monitor's new state as an int compared with the TimeMonitor state constants.
     */
    public interface StartCallback {

        void onStateChanged(int state);
    }

}
