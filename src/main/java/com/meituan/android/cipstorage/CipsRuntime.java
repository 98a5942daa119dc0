package com.meituan.android.cipstorage;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * The storage runtime: the app context, the config, where events are reported and the thread the
 * cleanup runs on. {@link #init} sets it up once and schedules the cleanup.
 */
public final class CipsRuntime {
    static volatile CipsRuntime instance;
    static Context context;
    static StorageConfig config = new StorageConfig.DefaultStorageConfig();

    private final EventReporter reporter;
    private final TaskExecutor executor;

    private CipsRuntime(EventReporter reporter, TaskExecutor executor) {
        this.reporter = reporter;
        this.executor = executor;
    }

    public static synchronized void init(Context ctx, StorageConfig storageConfig, EventReporter reporter, TaskExecutor executor) {
        if (instance != null || ctx == null) {
            return;
        }
        context = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        if (storageConfig != null) {
            config = storageConfig;
        }
        instance = new CipsRuntime(reporter != null ? reporter : new LogReporter(), executor != null ? executor : new ThreadExecutor());
        final Context app = context;
        final StorageConfig cfg = config;
        instance.executor.postDelayed(new Runnable() {
            @Override
            public void run() {
                new StorageCleaner().run(app, cfg);
            }
        }, 10_000L);
    }

    static void report(String id, Map<String, Object> values) {
        CipsRuntime runtime = instance;
        if (runtime != null) {
            runtime.reporter.report(id, values);
        }
    }

    static void report(String id, long size, Map<String, Long> details) {
        Map<String, Object> values = new HashMap<>(details);
        values.put("size", size);
        report(id, values);
    }

    /** Writes the events to the log. */
    static final class LogReporter implements EventReporter {
        @Override
        public void report(String id, Map<String, Object> values) {
            Log.i("cips", id + " " + values);
        }
    }

    /** Runs the tasks on one background thread. */
    static final class ThreadExecutor implements TaskExecutor {
        private final Handler handler;

        ThreadExecutor() {
            HandlerThread thread = new HandlerThread("cips");
            thread.start();
            handler = new Handler(thread.getLooper());
        }

        @Override
        public void post(Runnable task) {
            handler.post(task);
        }

        @Override
        public void postDelayed(Runnable task, long delayMillis) {
            handler.postDelayed(task, delayMillis);
        }

        @Override
        public void postAtFront(Runnable task) {
            handler.postAtFrontOfQueue(task);
        }
    }
}
