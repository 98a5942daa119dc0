/*
 * Runs repeating checks on one background HandlerThread. schedule runs a condition's check at once
 * and, while it returns true, reposts it after the interval. cancel removes the pending repost
 * through the runnable stored per condition.
 */
package com.meituan.snare;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.HashMap;

class TaskScheduler {
    interface RepeatCondition {
        boolean check();
    }

    private static final TaskScheduler instance = new TaskScheduler();
    private final HashMap<RepeatCondition, Runnable> tasks;
    private final Handler handler;

    private TaskScheduler() {
        HandlerThread thread = new HandlerThread("");
        thread.start();
        tasks = new HashMap<>(16);
        handler = new Handler(thread.getLooper());
    }

    public static TaskScheduler getInstance() {
        return instance;
    }

    void schedule(final long interval, final RepeatCondition condition) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                if (condition.check()) {
                    handler.postDelayed(this, interval);
                }
            }
        };
        // This first check runs synchronously on the caller's thread; only the reposts run on the
        // handler thread.
        runnable.run();
        tasks.put(condition, runnable);
    }

    void cancel(RepeatCondition condition) {
        Runnable runnable = tasks.get(condition);
        if (runnable != null) {
            handler.removeCallbacks(runnable);
            tasks.remove(condition);
        }
    }
}
