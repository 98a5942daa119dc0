/*
 * A self-rescheduling Runnable posted on a Handler drives the repeats. start posts it once; each
 * run executes the task and then posts itself again while running is true; stop clears the flag
 * and removes pending posts. setTask and setInterval take effect at the next tick.
 */
package com.meituan.android.common.locate.util;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a task every interval milliseconds on a looper (the SDK's own one by default) between
 * start() and stop(); the first run comes one interval after start().
 */
public class RepeatingTaskRunner {
    private final Handler handler;
    private Runnable task;
    private long interval;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            // Stops a tick that was already taken off the queue when stop ran.
            if (!running) {
                return;
            }
            if (task != null) {
                task.run();
            }
            // Checked again so that a task which calls stop ends the loop.
            if (running) {
                handler.postDelayed(this, interval);
            }
        }
    };

    public RepeatingTaskRunner() {
        this(FakeMainThread.getInstance().getLooper());
    }

    public RepeatingTaskRunner(Looper looper) {
        handler = new Handler(looper);
    }

    public RepeatingTaskRunner setTask(Runnable task) {
        this.task = task;
        return this;
    }

    public RepeatingTaskRunner setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    public synchronized void start() {
        // A second start while running is ignored, so there is never more than one chain of ticks.
        if (running) {
            return;
        }
        running = true;
        handler.postDelayed(tick, interval);
    }

    public synchronized void stop() {
        running = false;
        handler.removeCallbacks(tick);
    }
}
