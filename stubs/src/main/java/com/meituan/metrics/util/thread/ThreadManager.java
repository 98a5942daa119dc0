// Stand-in for the metrics SDK's threads (com.meituan.metrics.util.thread): one background worker
// that runs the tasks in the order they come.
package com.meituan.metrics.util.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ThreadManager {
    private static final ThreadManager INSTANCE = new ThreadManager();

    private ExecutorService worker;

    public static ThreadManager getInstance() {
        return INSTANCE;
    }

    public synchronized void init() {
        if (worker == null) {
            worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "metrics-worker");
                    t.setDaemon(true);
                    return t;
                }
            });
        }
    }

    public void submit(ThreadTask task) {
        init();
        worker.execute(task);
    }
}
