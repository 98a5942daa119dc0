/*
 * Keeps a record for each in-flight HTTP request, keyed by an integer id. Records are filled in as
 * request and response events arrive. On completion a record is timed and handed to a background
 * handler and to registered listeners. The singleton needs startThread to run first, so that the
 * next getInstance call can build the handler on that thread's looper and register for foreground
 * changes. start then queues message 1001 and schedules a sweep for stale records; going to the
 * background runs that sweep at once.
 */
package com.meituan.metrics.traffic;

import android.os.HandlerThread;
import android.text.TextUtils;

import com.meituan.metrics.Metrics;
import com.meituan.metrics.config.MetricsConfig;
import com.meituan.metrics.lifecycle.ForegroundListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

public class TrafficProcessor implements ForegroundListener {
    private static volatile TrafficProcessor instance = null;
    /**
     * Static, so ids are unique across the process; the first id handed out is 1.
     */
    private static final AtomicInteger requestIdCounter = new AtomicInteger(0);
    private TrafficHandler handler;
    private HandlerThread thread;
    /**
     * Shared between the threads that report request events and the sweep, which runs on the
     * handler's thread.
     */
    private final ConcurrentHashMap<Integer, RequestRecord> requests;
    private final List<TrafficListener> listeners;
    /**
     * Set by startThread; getInstance initializes only once this is true and initialized is still
     * false.
     */
    private boolean started;
    private Runnable cleanupTask;
    private volatile boolean initialized;

    private TrafficProcessor() {
        this.requests = new ConcurrentHashMap<>();
        this.listeners = new ArrayList<>();
        this.started = false;
        // Drops records started 30 minutes or more ago
        this.cleanupTask = new Runnable() {
            @Override
            public void run() {
                // The clock is read once, so every record is measured against the same instant; a
                // record whose startTime is exactly 1,800,000 ms before it is dropped, one a
                // millisecond younger is kept.
                long old = ProcessUtils.now();
                // Keys are gathered in a first pass and removed in a second, so the scan never
                // changes the map it is iterating.
                ArrayList<Integer> willDelete = new ArrayList<>();
                Iterator<Integer> iterator = requests.keySet().iterator();
                while (iterator.hasNext()) {
                    int key = iterator.next();
                    RequestRecord record = requests.get(key);
                    if (record != null && old - record.startTime >= 1800000L) {
                        willDelete.add(key);
                    }
                }
                Iterator<Integer> toRemove = willDelete.iterator();
                while (toRemove.hasNext()) {
                    int key = toRemove.next();
                    requests.remove(key);
                }
            }
        };
        this.initialized = false;
    }

    int nextRequestId() {
        return requestIdCounter.incrementAndGet();
    }

    /**
     * Replaces any record already under this id; every later event for the id looks the record up
     * and silently returns if it is gone.
     */
    void createRequest(int requestId, String url) {
        this.requests.put(requestId, new RequestRecord(url));
    }

    void setRequestHeaders(int requestId, String url, Map<String, List<String>> headers) {
        RequestRecord record = this.requests.get(requestId);
        if (record == null) {
            return;
        }
        record.setRequestHeaders(url, headers);
    }

    /**
     * Negative totals are clamped, so -1 is stored as 0.
     */
    void setRequestBodySize(int requestId, long totalBytes) {
        RequestRecord record = this.requests.get(requestId);
        if (record == null) {
            return;
        }
        record.setRequestBodySize(Math.max(0L, totalBytes));
    }

    void recordResponse(int requestId, int status, String statusText,
                        Map<String, List<String>> headers) {
        RequestRecord record = this.requests.get(requestId);
        if (record == null) {
            return;
        }
        // Classifies only while category is still -1, so the first response that yields a category
        // fixes it; an empty URL keeps returning -1 and is tried again on the next response.
        if (record.category == -1) {
            record.category = classifyRequest(record.url, headers);
        }
        record.setStatusCode(status);
        record.setResponseHeaders(statusText, headers);
    }

    void setResponseBodySize(int requestId, long totalBytes) {
        RequestRecord record = this.requests.get(requestId);
        if (record == null) {
            return;
        }
        record.setResponseBodySize(Math.max(0L, totalBytes));
    }

    /**
     * Patterns are tested in order with Pattern.matches, which needs the whole URL to match: the
     * HTML pattern plus a CSS, HTML or JavaScript Content-Type gives 1, then static gives 0, then
     * API gives 2, otherwise 3. A URL matching the HTML pattern but served as image/png falls
     * through to the static check.
     */
    private int classifyRequest(String url, Map<String, List<String>> headers) {
        if (TextUtils.isEmpty(url)) {
            return -1;
        }
        MetricsConfig config = Metrics.getInstance().getConfig();
        if (config == null) {
            return 3;
        }
        if (Pattern.matches(config.getHtmlPattern(), url)) {
            String contentType = null;
            if (headers != null) {
                // Looks up only the exact key "Content-Type" and uses only its first value.
                List<String> content = headers.get("Content-Type");
                if (content != null && content.size() > 0) {
                    contentType = content.get(0);
                }
            }
            if (!TextUtils.isEmpty(contentType)
                    && (contentType.contains("text/css") || contentType.contains("text/html")
                    || contentType.contains("application/x-javascript")
                    || contentType.contains("application/javascript"))) {
                return 1;
            }
        }
        if (Pattern.matches(config.getStaticPattern(), url)) {
            return 0;
        }
        if (Pattern.matches(config.getApiPattern(), url)) {
            return 2;
        }
        return 3;
    }

    void completeRequest(int requestId) {
        RequestRecord record = this.requests.get(requestId);
        if (record == null) {
            return;
        }
        // Removed before the enabled check, so the record is freed even when it is not dispatched.
        this.requests.remove(requestId);
        // When the config reports disabled, completed requests are dropped and not sent to the
        // handler or listeners.
        if (!Metrics.getInstance().getConfig().isEnabled()) {
            return;
        }
        record.duration = ProcessUtils.now() - record.startTime;
        if (this.handler != null) {
            // The handler receives the record after it has left the map, so later events for this
            // id no longer reach it.
            this.handler.obtainMessage(1000, record).sendToTarget();
        }
        // Listeners run on the thread that completed the request, after the handler message is
        // queued.
        Iterator<TrafficListener> iterator = this.listeners.iterator();
        while (iterator.hasNext()) {
            TrafficListener listener = iterator.next();
            listener.onRequestCompleted(record);
        }
    }

    void removeRequest(int requestId) {
        this.requests.remove(requestId);
    }

    /**
     * Does nothing until initialize has created the handler. The sweep does not reschedule itself,
     * so each call, including each return to the foreground, queues one 1001 message and one sweep
     * 30 minutes later.
     */
    public void start() {
        if (this.handler != null) {
            this.handler.obtainMessage(1001).sendToTarget();
            this.handler.postDelayed(this.cleanupTask, 1800000L);
        }
    }

    @Override
    public void onBackground() {
        if (this.handler != null) {
            // The pending delayed sweep is cancelled and the task is posted to run now instead.
            this.handler.removeCallbacks(cleanupTask);
            this.handler.post(cleanupTask);
        }
    }

    @Override
    public void onForeground() {
        start();
    }

    public static TrafficProcessor getInstance() {
        if (instance == null) {
            synchronized (TrafficProcessor.class) {
                if (instance == null) {
                    instance = new TrafficProcessor();
                }
            }
        }
        // Initialization is deferred to the first getInstance call after startThread; once
        // initialized is true it is not repeated.
        if (!instance.initialized && instance.started) {
            instance.initialize();
        }
        return instance;
    }

    public void addListener(TrafficListener listener) {
        this.listeners.add(listener);
    }

    public void startThread() {
        // As in completeRequest, the thread is not started when the config reports disabled, so the
        // handler is never created.
        if (!Metrics.getInstance().getConfig().isEnabled()) {
            return;
        }
        this.thread = new HandlerThread("metrics traffic processor");
        this.thread.start();
        this.started = true;
    }

    /**
     * Requires startThread to have run so that thread is set; HandlerThread.getLooper waits until
     * the thread's looper exists.
     */
    public void initialize() {
        this.handler = new TrafficHandler(this.thread.getLooper());
        LifecycleMonitor.getInstance().addForegroundListener(this);
        this.initialized = true;
    }
}
