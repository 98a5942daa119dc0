/*
 * All timers share one lazily started handler thread, so tasks of different timers run one after
 * another on it and a long task delays the others. Settings are read at each tick, so a changed
 * interval applies from the next post.
 */
package com.meituan.android.common.locate.megrez.library.utils;

import android.os.Handler;
import android.os.HandlerThread;

/**
 * Runs a task every intervalMs on the engine's timer thread: start() runs it at once,
 * startDelayed() one interval later; it stops on stop() or after maxRuns runs (when set above 0).
 */
public class RepeatingTimer {
    private static Handler sHandler;

    private Runnable task;
    private long intervalMs = 1000L;
    private int maxRuns;
    private int runs;
    private volatile boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (!running) {
                return;
            }
            // Example: maxRuns 3, interval 1000 and start() run the task at 0, 1000 and 2000 ms
            // and then stop; startDelayed() shifts these to 1000, 2000 and 3000.
            runs++;
            if (task != null) {
                task.run();
            }
            if (maxRuns > 0 && runs >= maxRuns) {
                running = false;
            }
            // Checked after the task, so a stop() during the task ends the loop.
            if (running) {
                handler().postDelayed(this, intervalMs);
            }
        }
    };

    private static synchronized Handler handler() {
        if (sHandler == null) {
            HandlerThread thread = new HandlerThread("megrez-timer");
            thread.start();
            sHandler = new Handler(thread.getLooper());
        }
        return sHandler;
    }

    public RepeatingTimer setTask(Runnable task) {
        this.task = task;
        return this;
    }

    public RepeatingTimer setIntervalMs(long intervalMs) {
        this.intervalMs = intervalMs;
        return this;
    }

    public RepeatingTimer setMaxRuns(int maxRuns) {
        this.maxRuns = maxRuns;
        return this;
    }

    public void start() {
        begin(0);
    }

    public void startDelayed() {
        begin(intervalMs);
    }

    private synchronized void begin(long delay) {
        // A second start while running neither restarts the timer nor resets the count.
        if (running) {
            return;
        }
        running = true;
        runs = 0;
        handler().postDelayed(tick, delay);
    }

    public synchronized void stop() {
        running = false;
        handler().removeCallbacks(tick);
    }
}
