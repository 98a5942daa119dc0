/*
 * Holds one fix score with its millisecond timestamp; GpsStabilityFilter caches these to judge how
 * steady recent fixes have been.
 */
package com.sankuai.meituan.location.collector.locator.gps.algo;

public class GpsSample {

    private double score;
    private long timestamp;

    public GpsSample(double score, long timestamp) {
        this.score = score;
        this.timestamp = timestamp;
    }

    public double getScore() {
        return score;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
