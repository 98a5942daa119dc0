package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.interfaces.EventCallback;
import com.meituan.android.yoda.interfaces.EventListener;

/**
 * Counts down to a new code: tells the seconds left, as text, at each interval and calls back
 * when the time is up.
 */
public final class CountDownHelper {

    private final CountDownTimer timer;
    private boolean running;

    private CountDownHelper(long totalMillis, long intervalMillis, EventListener<String> onTick, EventCallback onFinish) {
        timer = new CountDownTimer(totalMillis, intervalMillis) {
            @Override
            public void onTick(long millisUntilFinished) {
                onTick.onEvent(String.format(DisplayUtils.getString(R.string.yoda_count_down_seconds), (millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                running = false;
                onFinish.onEvent();
            }
        };
    }

    public static CountDownHelper create(long totalMillis, long intervalMillis, EventListener<String> onTick,
            EventCallback onFinish) {
        return new CountDownHelper(totalMillis, intervalMillis, onTick, onFinish);
    }

    public void start() {
        running = true;
        timer.start();
    }

    public void stop() {
        running = false;
        timer.cancel();
    }

    public boolean isRunning() {
        return running;
    }
}
