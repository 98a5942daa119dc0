/*
 * A process-wide pool of two threads: up to two submitted tasks run at once and the rest wait in
 * an unbounded queue, so, unlike BackgroundExecutor, it keeps no order between tasks.
 */
package com.meituan.android.common.locate.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs short location SDK tasks (parsing, reporting) on a small pool.
 */
public class TaskExecutor {
    private static final TaskExecutor INSTANCE = new TaskExecutor();

    private final ExecutorService executor = Executors.newFixedThreadPool(2);

    public static TaskExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
