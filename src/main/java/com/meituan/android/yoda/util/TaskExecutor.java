/*
 * A process-wide Executor backed by a single worker thread. Tasks never overlap, and each one
 * starts only after the one before it ends.
 */
package com.meituan.android.yoda.util;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background thread the verification's requests run on, in the order they were made.
 */
public final class TaskExecutor implements Executor {

    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService service = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "yoda-network");
        // A daemon thread does not keep the JVM from exiting while it waits for work.
        thread.setDaemon(true);
        return thread;
    });

    private TaskExecutor() {
    }

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    @Override
    public void execute(Runnable task) {
        service.execute(task);
    }
}
