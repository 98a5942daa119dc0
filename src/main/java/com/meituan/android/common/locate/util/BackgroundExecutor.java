/*
 * A process-wide single-thread executor: tasks given to post or execute run one at a time in the
 * order they were submitted, so two tasks never overlap.
 */
package com.meituan.android.common.locate.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs the location SDK's file and scanner work in order on one background thread.
 */
public class BackgroundExecutor {
    private static final BackgroundExecutor INSTANCE = new BackgroundExecutor();

    /**
     * The worker thread is never shut down in this class.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static BackgroundExecutor getInstance() {
        return INSTANCE;
    }

    public void post(Runnable task) {
        execute(task);
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
