package com.meituan.metrics.laggy;

import android.os.Debug;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Printer;

import com.meituan.metrics.config.MetricsConfig2;
import com.meituan.metrics.laggy.anr.AnrListener;
import com.meituan.metrics.lifecycle.LifecycleMonitor;
import com.meituan.metrics.looper_logging.LooperLoggingManager;
import com.meituan.metrics.util.Logger;
import com.meituan.metrics.util.ProcessUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Monitors main thread message processing and samples the main thread stack trace while a message is processed.
 *
 * A laggy event is reported once per message when its processing time reaches the threshold.
 * An ANR check is scheduled 5 seconds after the message started and repeats every 5 seconds while monitoring.
 *
 * Stack sampling interval is half of the threshold (capped at 5000ms when ANR monitoring is on), at least 1000ms.
 * Sampling stops once the laggy event is reported.
 */
public class LaggyMonitor implements Printer {

    private volatile int tickCount;
    private boolean laggyReported;
    private volatile boolean inMessage = false;

    protected final Handler handler;
    protected final Looper looper;
    protected final Thread mainThread;

    protected long laggyThreshold;
    protected long checkInterval;
    protected LaggyListener laggyListener;

    private long startTime = 0;
    private final List<StackTraceElement[]> stackSamples = Collections.synchronizedList(new ArrayList<StackTraceElement[]>());
    private AnrListener anrListener;
    private boolean anrEnabled;
    private boolean monitoring;
    public String threadName;

    public static LaggyMonitor create(boolean laggyEnabled, long lagDuration, boolean anrEnabled) {
        return new LaggyMonitor(laggyEnabled, lagDuration, anrEnabled);
    }

    private LaggyMonitor(boolean laggyEnabled, long laggyThreshold, boolean anrEnabled) {
        // With ANR on, the threshold is capped at 5000 before halving so sampling keeps pace with
        // the 5s ANR check: threshold 8000 gives an interval of 2500, threshold 1200 gives 1000.
        if (laggyEnabled && laggyThreshold > 0 && anrEnabled) {
            laggyListener = LaggyDispatcher.getInstance();
            this.laggyThreshold = laggyThreshold;
            checkInterval = Math.max(Math.min(5000, laggyThreshold) / 2, 1000);
        } else if (laggyEnabled && laggyThreshold > 0) {
            laggyListener = LaggyDispatcher.getInstance();
            this.laggyThreshold = laggyThreshold;
            checkInterval = Math.max(laggyThreshold / 2, 1000);
        } else if (anrEnabled) {
            // ANR only: always 2500ms, so stacks are sampled twice before the 5s check.
            checkInterval = Math.max(2500, 1000);
        }
        this.anrEnabled = anrEnabled;
        handler = LaggyDispatcher.getInstance().getHandler();
        looper = Looper.getMainLooper();
        mainThread = looper.getThread();
        monitoring = true;

        threadName = "main";
    }

    public void setAnrListener(AnrListener listener) {
        anrListener = listener;
    }

    @Override
    public void println(String log) {
        if (log == null || log.length() <= 0) {
            return;
        }
        // While a debugger is attached, breakpoints would look like lag, so no new message is measured.
        if (log.charAt(0) == '>' && (Debug.isDebuggerConnected() || !shouldMonitor())) {
            return;
        }

        // Looper logs lines starting with '>' when a message starts and '<' when it finishes
        inMessage = log.charAt(0) == '>';
        if (inMessage) {
            startTime = SystemClock.elapsedRealtime();
            // Samples from the previous message are dropped so each report holds only this
            // message's stacks.
            stackSamples.clear();
            handler.postDelayed(checkLaggyTask, checkInterval);
        } else {
            tickCount = 0;
            handler.removeCallbacks(checkLaggyTask);
        }
    }

    private boolean shouldMonitor() {
        String pageKey = LifecycleMonitor.currentPage;
        // Lag monitoring depends on the current page being enabled; ANR monitoring runs on every
        // page.
        if (laggyThreshold > 0 && MetricsConfig2.getInstance().isPageEnabled(pageKey)) {
            return  true;
        }
        return monitoring && anrEnabled;
    }

    private final Runnable checkLaggyTask = new Runnable() {
        @Override
        public void run() {
            // A check still queued after the message ended does nothing.
            if (!inMessage) {
                return;
            }
            tickCount++;
            long costTime = SystemClock.elapsedRealtime() - startTime;
            // On the first tick of a message the report flag is reset and a single ANR check is
            // scheduled for 5s after the message began; a negative delay would make it run at
            // once.
            if (tickCount == 1) {
                laggyReported = false;
                if (monitoring && anrEnabled) {
                    // 距离超过5s ANR的时间
                    long delay = 5000 - costTime;
                    handler.postDelayed(new AnrCheckTask(startTime), delay);
                }
            }
            sampleStackTrace();
            // Reports at most once per message, and only when at least one stack sample exists.
            if (laggyListener != null && !laggyReported && costTime >= laggyThreshold && !stackSamples.isEmpty()) {
                laggyListener.onLaggyEvent(costTime, threadName, new ArrayList<>(stackSamples));
                handler.removeCallbacks(this);
                laggyReported = true;
            }
            // Sampling stops after the report or when the message ends.
            if (inMessage && !laggyReported) {
                handler.postDelayed(this, checkInterval);
            }
        }
    };

    private void sampleStackTrace() {
        try {
            // Holds at most five samples; at the limit the most recent one is replaced, so the
            // earliest four are kept.
            if (stackSamples.size() >= 5) {
                stackSamples.remove(stackSamples.size() - 1);
            }
            StackTraceElement[] stackTrace = mainThread.getStackTrace();
            if (stackTrace != null && stackTrace.length > 0) {
                stackSamples.add(stackTrace);
            }
        } catch (Throwable t) {
            // A failed sample discards all samples, so no report is made until a new sample
            // succeeds.
            stackSamples.clear();
        }
    }

    public void start() {
        LooperLoggingManager.getInstance().register(looper, this);
    }

    public void stop() {
        LooperLoggingManager.getInstance().unregister(looper, this);
    }

    private final class AnrCheckTask implements Runnable  {

        /**
         * The start time of the message that scheduled this check.
         */
        final long startTime;

        public AnrCheckTask(long startTimeMillis) {
            startTime = startTimeMillis;
        }

        @Override
        public void run() {
            // A newer message has begun since this check was scheduled, so it no longer applies.
            if (startTime != LaggyMonitor.this.startTime) {
                Logger.log("MetricsAnrManager", "anrTask startTime != startTimeMillis");
                return;
            }
            // the message has already finished, so it is no longer blocking the main thread
            if (!inMessage) {
                return;
            }
            if (monitoring && anrEnabled && anrListener != null) {
                anrListener.onAnrEvent(ProcessUtils.getCurrentProcess(), null, new ArrayList<>(stackSamples));
                // Repeats every 5s while the same message is still blocking.
                handler.postDelayed(this, 5000);
            }
        }
    }
}
