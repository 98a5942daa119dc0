package com.meituan.android.common.locate.babel;

import android.os.Handler;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.meituan.android.common.locate.util.LogUtils;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A time monitor. Accepts and stores some tracking points.
 * Use the {@link #putString(String, String)} to append a customized field.
 * <p>
 * To append a mach of customized key/value pairs, use the format "XXX_start", "XXX_end", "XXX_cost".
 * Keep the "XXX" the same name for a logical stage/event.
 * </p>
 * <p>
 * By calling {@link #linkParent(TimeMonitor)}, tracking points will be written to the parent monitor, if needed.
 * see also {@link #copyToParent(TimeEvents.EventKeys)}.
 * </p>
 * <p>
 * To gain performance when locating, this class use a {@link ConcurrentHashMap} to store event timings. And the
 * remote request is done in a async way:
 * Record the tracking points into a memory cache, and report them to server at last via a background Handler.
 * </p>
 */
public class TimeMonitor implements TimeMonitorContainer.Startable {

    static final int STATE_NEW = 0;
    static final int STATE_STARTED = 1;
    static final int STATE_FINISHED = 2;

    private volatile int state;

    private String name;

    private ConcurrentHashMap<String, Object> timings;

    private ConcurrentHashMap<String, Object> parentTimings;

    private TimeMonitorContainer.StartCallback listener;

    private Handler handler;

    TimeMonitor(Handler h, String name) {
        this.handler = h;
        // Marked through markStart, markEnd and putString until start posts the report.
        this.timings = new ConcurrentHashMap<>(40);
        this.state = 0;
        this.name = name;
    }

    /**
     * Values stored as strings or longs both read back as numbers; anything else, or an unparsable
     * string, counts as 0.
     */
    private long toLong(Object v) {
        try {
            if (v instanceof String) {
                return Long.parseLong((String) v);
            } else if (v instanceof Long) {
                return (Long) v;
            } else {
                return 0;
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
            return 0;
        }
    }

    /**
     * Set the parent {@link TimeMonitor}, see {@link #copyToParent(TimeEvents.EventKeys)}
     *
     * @param parent The parent
     */
    void linkParent(TimeMonitor parent) {
        if (parent != null) {
            // Shares the parent's map itself rather than a copy, so copyToParent writes land
            // straight in the parent's report.
            this.parentTimings = parent.timings;
        }
    }

    /**
     * Merge timings into this monitor, especially used by the {@link TimeMonitorContainer}
     * when tracking the root monitors, some previously cached tracking points will be
     * flushed into these root monitors.
     *
     * @param timings The tracking points to append.
     */
    void mergeTimings(ConcurrentHashMap<String, Object> timings) {
        if (timings == null) {
            return;
        } else if (this.timings != null) {
            this.timings.putAll(timings);
        }
    }

    /**
     * Finish the tracking, and report all the tracked points to remote server.
     */
    @Override
    public void start(final TimeMonitorContainer.StartCallback callback) {
        // A monitor built without a handler never reports and never leaves STATE_NEW.
        if (handler == null) {
            return;
        }
        try {
            // Only the first call posts a report; later calls are ignored, so a callback passed
            // later is never told.
            if (this.state == STATE_NEW) {
                this.state = STATE_STARTED;
                this.listener = callback;
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        Gson g = new Gson();
                        BabelReporter r = BabelReporter.getExistingInstance();
                        if (r != null) {
                            try {
                                LogUtils.d("fslocator:" + g.toJson(timings));
                            } catch (Throwable thr) {
                                thr.printStackTrace();
                            }
                            r.report(name, timings);
                        }

                        // Set on the worker thread after reporting, even when no reporter exists
                        // yet, so the monitor finishes without sending anything.
                        state = STATE_FINISHED;
                        if (listener != null) {
                            listener.onStateChanged(state);
                        }

                    }
                });
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

    /**
     * Mark the given event start.
     *
     * @param p The event.
     */
    public void markStart(TimeEvents.EventKeys p) {
        // A null name marks a placeholder monitor from getMonitor; every recording call is a no-op
        // on it.
        if (name == null) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            // A null event is ignored, and a second start mark keeps the first timestamp.
            if (p == null) {
            } else if (timings.containsKey(p.startName())) {
                // already marked start, do nothing
                ;
            } else {
                timings.put(p.startName(), now);
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

    /**
     * Mark the given event end.
     *
     * @param p The event.
     */
    public void markEnd(TimeEvents.EventKeys p) {
        if (name == null) {
            return;
        }
        try {
            long now = System.currentTimeMillis();
            if (p == null) {
            } else if (timings.containsKey(p.endName()) || timings.containsKey(p.costName())) {
                // already marked end, do nothing
                ;
            } else {
                // With no start mark the start reads as 0, so the cost equals the current epoch
                // time instead of a duration.
                long start = toLong(timings.get(p.startName()));
                timings.put(p.endName(), now);
                timings.put(p.costName(), now - start);
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

    /**
     * Add a string value to the timing list.
     *
     * @param key   The tracking point name.
     * @param value The value.
     */
    public void putString(String key, String value) {
        if (name == null) {
            return;
        }
        try {
            if (TextUtils.isEmpty(key)) {
            } else if (TextUtils.isEmpty(value)) {
            } else if (timings.containsKey(key)) {
                // already set, keep the first value
                ;
            } else {
                timings.put(key, value);
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

    /**
     * Copy the event timings to the parent monitor, so that the parent can track the event if needed.
     * Check if the parent monitor is set, if not, this method will do nothing.
     *
     * @param p The event to copy.
     */
    public void copyToParent(TimeEvents.EventKeys p) {
        if (name == null) {
            return;
        }
        try {
            if (parentTimings == null) {
            } else if (p == null) {
            } else if (parentTimings.containsKey(p.startName()) || parentTimings.containsKey(p.endName()) || parentTimings.containsKey(p.costName())) {
                ;
            } else {
                // Missing child values are copied as 0, so copy only after markEnd.
                long start = toLong(timings.get(p.startName()));
                long cost = toLong(timings.get(p.costName()));
                long end = toLong(timings.get(p.endName()));

                parentTimings.put(p.startName(), start);
                parentTimings.put(p.endName(), end);
                parentTimings.put(p.costName(), cost);
            }
        } catch (Throwable thr) {
            LogUtils.log(thr);
        }
    }

}
