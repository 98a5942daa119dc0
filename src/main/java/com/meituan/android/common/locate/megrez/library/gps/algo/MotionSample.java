/*
 * Immutable speed and timestamp pair. GpsSignalJudge compares the time with
 * System.currentTimeMillis, so it is epoch milliseconds.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

public class MotionSample {
    private double speed;
    private long time;

    public MotionSample(double speed, long time) {
        this.speed = speed;
        this.time = time;
    }

    public double getSpeed() {
        return speed;
    }

    public long getTime() {
        return time;
    }
}
