// Stand-in for the group's thread-pool SDK (com.sankuai.android.jarvis): plain named JDK pools.
package com.sankuai.android.jarvis;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ExecutorFactory {

    private static volatile ExecutorService shared;

    /**
     * The shared pool for short background jobs.
     */
    public static ExecutorService getExecutor() {
        if (shared == null) {
            synchronized (ExecutorFactory.class) {
                if (shared == null) {
                    shared = newCachedPool("jarvis-shared");
                }
            }
        }
        return shared;
    }

    /**
     * One thread, jobs run in the order given.
     */
    public static ExecutorService newExecutor(String name) {
        return new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), factory(name));
    }

    public static ExecutorService create(String name) {
        return newExecutor(name);
    }

    public static ExecutorService createExecutor(String name, int threads) {
        return newFixedThreadPool(name, threads);
    }

    public static ExecutorService newFixedThreadPool(String name, int threads) {
        return Executors.newFixedThreadPool(Math.max(1, threads), factory(name));
    }

    public static ThreadPoolExecutor newExecutor(String name, int core, int max, long keepAlive, TimeUnit unit,
                                                 BlockingQueue<Runnable> queue, ThreadFactory threadFactory) {
        return new ThreadPoolExecutor(core, max, keepAlive, unit, queue, threadFactory == null ? factory(name) : threadFactory);
    }

    private static ExecutorService newCachedPool(String name) {
        return Executors.newCachedThreadPool(factory(name));
    }

    private static ThreadFactory factory(final String name) {
        return new ThreadFactory() {
            private final AtomicInteger count = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, name + "-" + count.getAndIncrement());
                t.setDaemon(true);
                return t;
            }
        };
    }
}
