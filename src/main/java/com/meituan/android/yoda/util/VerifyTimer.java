/*
 * One static start time is shared by the whole process; each start replaces it.
 */
package com.meituan.android.yoda.util;

import android.os.SystemClock;

/**
 * How long the current verification has run: from the last start to now, in milliseconds.
 */
public final class VerifyTimer {

    /**
     * volatile, so a duration read on another thread sees the latest start. 0 means never started,
     * and getDuration then returns 0.
     */
    private static volatile long startTime;

    private VerifyTimer() {
    }

    public static void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    public static long getDuration() {
        return startTime == 0 ? 0 : SystemClock.elapsedRealtime() - startTime;
    }
}
