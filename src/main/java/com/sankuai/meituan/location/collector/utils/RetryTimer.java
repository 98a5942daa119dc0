/*
 * Schedules a task on one shared daemon thread, with a fixed delay in milliseconds between the end
 * of one run and the start of the next. The setters take effect only at the next start or restart,
 * which first cancel any runs and timeout left over and reset the run count. Each run checks the
 * limit under the instance lock and then runs the task outside the lock; an exception from the
 * task is logged and does not end the series. When set, the timeout fires once, that many seconds
 * after the start.
 */
package com.sankuai.meituan.location.collector.utils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * Runs a task again and again at an interval until stopped: start runs it at once, restart after
 * one interval. A retry limit stops it after that many runs; a timeout (in seconds) stops it and
 * runs the timeout action.
 */
public class RetryTimer {
    /**
     * One thread serves every timer, so a slow task delays the runs and timeouts of all the
     * others. The daemon flag keeps this thread from holding the process open.
     */
    private static final ScheduledExecutorService SCHEDULER = Executors.newSingleThreadScheduledExecutor(
            new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "collector-retry");
                    thread.setDaemon(true);
                    return thread;
                }
            });

    private Runnable task;
    private Runnable timeoutAction;
    private long intervalMillis = 1000L;
    /**
     * -1 means no limit. 0 means the first tick stops the series without running the task.
     */
    private int maxRetryCount = -1;
    /**
     * -1 means no timeout; 0 fires the timeout as soon as the thread is free.
     */
    private long timeoutSeconds = -1;

    private ScheduledFuture<?> runs;
    private ScheduledFuture<?> timeout;
    /**
     * Counts task runs since the last start or restart, guarded by the instance lock.
     */
    private int runCount;

    public RetryTimer setTask(Runnable task) {
        this.task = task;
        return this;
    }

    public RetryTimer setInterval(long intervalMillis) {
        this.intervalMillis = intervalMillis;
        return this;
    }

    public RetryTimer setMaxRetryCount(int maxRetryCount) {
        this.maxRetryCount = maxRetryCount;
        return this;
    }

    public RetryTimer setTimeoutAction(Runnable timeoutAction) {
        this.timeoutAction = timeoutAction;
        return this;
    }

    public RetryTimer setTimeout(long timeoutSeconds) {
        this.timeoutSeconds = timeoutSeconds;
        return this;
    }

    public synchronized void start() {
        schedule(0L);
    }

    public synchronized void restart() {
        schedule(intervalMillis);
    }

    public synchronized void stop() {
        // cancel(false) lets a run already under way finish and drops only the later ones.
        if (runs != null) {
            runs.cancel(false);
            runs = null;
        }
        if (timeout != null) {
            timeout.cancel(false);
            timeout = null;
        }
    }

    private void schedule(long initialDelay) {
        stop();
        runCount = 0;
        // Math.max keeps the delay at 1 ms or more, because scheduleWithFixedDelay rejects a delay
        // of zero or less.
        runs = SCHEDULER.scheduleWithFixedDelay(new Runnable() {
            @Override
            public void run() {
                synchronized (RetryTimer.this) {
                    // Example: with maxRetryCount 3 the task runs three times, and the fourth tick
                    // stops the series instead of running it.
                    if (maxRetryCount >= 0 && runCount >= maxRetryCount) {
                        stop();
                        return;
                    }
                    runCount++;
                }
                // The task runs outside the lock, so it may call stop or restart on this timer.
                try {
                    if (task != null) {
                        task.run();
                    }
                } catch (Throwable e) {
                    CollectorLog.logException(RetryTimer.class, e);
                }
            }
        }, initialDelay, Math.max(intervalMillis, 1L), TimeUnit.MILLISECONDS);
        if (timeoutSeconds >= 0) {
            timeout = SCHEDULER.schedule(new Runnable() {
                @Override
                public void run() {
                    // stop cancels the runs as well, and the timeout action then runs on the
                    // scheduler thread once stop has released the lock.
                    stop();
                    if (timeoutAction != null) {
                        timeoutAction.run();
                    }
                }
            }, timeoutSeconds, TimeUnit.SECONDS);
        }
    }
}
