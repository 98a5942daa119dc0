/*
 * The dispatcher drives a session through the SensorListener callbacks. onStart empties the queue
 * and records the wall-clock start, and each GPS or inertial location after that becomes a
 * SensorSample in the queue. bikeId is static, so every session logs the same, most recently set,
 * id.
 */
package com.meituan.android.common.locate.megrez;

import android.location.Location;

import com.meituan.android.common.locate.megrez.library.model.InertialLocation;
import com.meituan.android.common.locate.megrez.library.utils.MegrezLog;

/**
 * One ride's dead-reckoning session as the dispatcher reports it: the latest GPS and inertial
 * locations in a bounded queue, and a log line at its start, stop and errors, tagged with the
 * ride's bike.
 */
public class SensorSession implements SensorListener {
    static final int QUEUE_SIZE = 60;

    public static volatile int bikeId;

    private final LocationQueue queue = new LocationQueue(QUEUE_SIZE);
    private long startTime;

    /** A location of the session: where it comes from ("gps" or "inertial") and when it came. */
    public static class SensorSample {
        public final String source;
        public final double latitude;
        public final double longitude;
        public final long time;

        public SensorSample(String source, double latitude, double longitude, long time) {
            this.source = source;
            this.latitude = latitude;
            this.longitude = longitude;
            this.time = time;
        }
    }

    public LocationQueue getQueue() {
        return queue;
    }

    @Override
    public void onReady() {
        MegrezLog.log("session ready bike=" + bikeId);
    }

    @Override
    public void onLog(String content) {
        MegrezLog.log(content);
    }

    @Override
    public void onInfoLog(String content) {
        MegrezLog.log(content);
    }

    @Override
    public void onStart(Location location, double correctConfidence, int correctTimes) {
        // Clearing first means the queue holds only samples of the current session; the start
        // location, if given, becomes its first sample.
        queue.clear();
        startTime = System.currentTimeMillis();
        if (location != null) {
            onLocation(location);
        }
        MegrezLog.log("session start bike=" + bikeId + " confidence=" + correctConfidence + " times=" + correctTimes);
    }

    @Override
    public void onStop(String module) {
        // The duration is measured from the last onStart; the queue is not cleared here, so its
        // samples stay readable until the next start.
        MegrezLog.log("session stop bike=" + bikeId + " by " + module + " after "
                + (System.currentTimeMillis() - startTime) + "ms, " + queue.getQueue().size() + " samples");
    }

    @Override
    public void onInertialLocation(InertialLocation location) {
        if (location != null) {
            // Inertial samples carry the time they were received, while GPS samples below carry
            // the fix's own time, so the two sources are not timed alike.
            queue.add(new SensorSample("inertial", location.getLatitude(), location.getLongtitude(), System.currentTimeMillis()));
        }
    }

    @Override
    public void onLocation(Location location) {
        if (location != null) {
            queue.add(new SensorSample("gps", location.getLatitude(), location.getLongitude(), location.getTime()));
        }
    }

    @Override
    public void onErrorCode(int errorCode) {
        MegrezLog.log("session error " + errorCode + " bike=" + bikeId);
    }
}
