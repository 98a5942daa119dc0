/*
 * Runs an SMS countdown that can resume across instances. start() looks up a per-key TimerState in
 * a static cache, derives the seconds left from its recorded start time, and drives ticks by
 * posting message 8 to a weak-callback handler until the count passes zero. The listener is held
 * weakly. stop() only cancels pending ticks, while isStopped and markStopped read and set the
 * cached flag.
 */
package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Message;
import android.support.annotation.RestrictTo;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class SmsCountdown implements Handler.Callback {

    private Handler handler;
    private WeakReference<CountdownListener> listenerRef;
    /**
     * The map is created lazily and shared by every instance, so a new instance started with the
     * same key resumes the earlier countdown.
     */
    private static Map<String, TimerState> stateCache;
    private String key;
    private int totalSeconds = 60;
    private int intervalMillis = 1000;
    private int remainingTicks = 0;
    private TimerState currentState;

    public SmsCountdown(String key, CountdownListener listener) {
        this.listenerRef = new WeakReference<>(listener);
        this.key = key;
        handler = WeakCallbackHandler.createWeakHandler(this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        CountdownListener listener = listenerRef.get();
        // With 3 ticks left, onTick gets 3, 2, 1 and 0 one interval apart, then onFinish is
        // called. If the listener was collected, neither callback runs and no further tick is
        // posted.
        if (remainingTicks >= 0 && listener != null) {
            listener.onTick(remainingTicks);
            remainingTicks--;
            handler.sendEmptyMessageDelayed(8, intervalMillis);
        } else {
            if (listener != null) {
                listener.onFinish();
            }
        }
        return true;
    }

    private static SmsCountdown.TimerState obtainState(String key) {
        if (stateCache == null) {
            stateCache = new HashMap<>();
        }
        SmsCountdown.TimerState smsCountdownState = stateCache.get(key);
        // A missing entry starts stopped with startTime -1, which computeRemaining reads as a full
        // countdown.
        if (smsCountdownState == null) {
            smsCountdownState = new SmsCountdown.TimerState();
            smsCountdownState.key = "";
            smsCountdownState.stopped = true;
            smsCountdownState.startTime = -1L;
        }
        stateCache.put(key, smsCountdownState);
        return smsCountdownState;
    }

    public boolean isStopped(String key) {
        currentState = obtainState(key);
        return currentState.stopped;
    }

    public void markStopped(String key) {
        currentState = obtainState(key);
        currentState.stopped = true;
    }

    public void stop() {
        handler.removeMessages(8);
    }

    public void start(String key) {
        currentState = obtainState(key);
        remainingTicks = computeRemaining(currentState);
        // A full count means a fresh run, so only then is the start time recorded; a resumed run
        // keeps its original start time.
        if (remainingTicks == totalSeconds) {
            currentState.startTime = System.currentTimeMillis();
            currentState.stopped = false;
            currentState.key = this.key;
        }
        // Pending ticks are removed first so that two tick chains never run at once.
        stop();
        handler.sendEmptyMessage(8);
    }

    private int computeRemaining(TimerState state) {
        if (!TextUtils.equals(key, state.key)) {
            state.startTime = -1L;
            state.key = key;
        }
        if (state.startTime < 0L) {
            return totalSeconds;
        } else {
            long diff = System.currentTimeMillis() - state.startTime;
            // With 60 total and 25 s elapsed this gives 35. After 70 s it gives -10, so a full 60
            // is returned and start() records a new start time.
            int remain = totalSeconds - (int) (diff / 1000L);
            return remain <= 0 ? totalSeconds : remain;
        }
    }

    public void setTotalSeconds(int totalSeconds) {
        this.totalSeconds = totalSeconds;
    }

    public interface CountdownListener {

        void onTick(int secsUntilFinished);

        void onFinish();
    }

    private static class TimerState {
        private boolean stopped;
        private long startTime;
        private String key;
    }
}
