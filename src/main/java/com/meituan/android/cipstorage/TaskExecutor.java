/*
 * Abstraction for scheduling runnables now, after a delay, or ahead of queued ones.
 */
package com.meituan.android.cipstorage;

public interface TaskExecutor {
    /**
     * 执行任务
     */
    void post(Runnable task);

    void postDelayed(Runnable task, long delayMillis);

    void postAtFront(Runnable task);
}
