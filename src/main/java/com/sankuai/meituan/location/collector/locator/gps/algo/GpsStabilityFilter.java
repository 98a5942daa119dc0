/*
 * Decides whether a GPS fix passes a score threshold that drops from 0.5680536 to 0.4 while recent
 * fixes look stable. evaluateFix scores the fix, records it for getSnapshot, and lets
 * updateAndCheckStable prune, extend and average a time-ordered sample list to pick the threshold.
 * All state is static, so every caller in the process shares one history and one stability flag.
 */
package com.sankuai.meituan.location.collector.locator.gps.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsStabilityFilter {

    private static final double FAIR_SCORE = 0.4;
    private static final double DROP_SCORE = 0.5680536;

    private static final double CONTINUOUS_THRESHOLD = 8;

    private static final long STABLE_DURATION = 15 * 1000;

    private static double lastScore = -1;
    private static long lastFixTime;

    private static int stabilized = 0;
    private static long lastUpdateTime;

    private static List<GpsSample> recentSamples;


    public static class TimedValue{
        public long time;
        public double value;

        public TimedValue(long time, double value) {
            this.time = time;
            this.value = value;
        }
    }

    /**
     * Returns 0 when the fix passes and 1 when it fails; e.g. score 0.475 passes against 0.4 when
     * stable but fails against 0.5680536 otherwise.
     */
    public static int evaluateFix(double distance, int count, GpsSample sample) {
        double score = GpsScoreCalculator.computeScore(distance, count);
        lastFixTime = System.currentTimeMillis();
        lastScore = score;
        return score >= getThreshold(sample, score)? 0 : 1;
    }

    /**
     * Before the first evaluateFix this holds time 0 and score -1.
     */
    public static TimedValue getSnapshot() {
        return new TimedValue(lastFixTime, lastScore);
    }


    private static double getThreshold(GpsSample sample, double score) {
        return updateAndCheckStable(sample, score)? FAIR_SCORE : DROP_SCORE;
    }


    private static boolean updateAndCheckStable(GpsSample sample ,double score) {
        long current = System.currentTimeMillis();
        if(recentSamples == null) {
            recentSamples = new ArrayList<GpsSample>();
        }

        //remove expired sample
        Iterator<GpsSample> iterator = recentSamples.iterator();
        // Samples are appended in call order, so pruning stops at the first unexpired one; this
        // relies on timestamps rising along the list.
        while(iterator.hasNext()) {
            GpsSample cached = iterator.next();

            if(current - cached.getTimestamp() > STABLE_DURATION) {
                iterator.remove();
            } else {
                //stop at the first sample that has not expired
                break;
            }
        }

        //adding sample
        if(sample != null && current - sample.getTimestamp() <= STABLE_DURATION && score >= FAIR_SCORE) {
            // A sample is kept only if it is non-null and at most 15 s old, and only if the newly
            // computed score, not the sample's own, is at least 0.4.
            recentSamples.add(sample);
        }

        // Starting at -1 and adding each score divided by the list size yields the mean sample
        // score minus one; an empty list leaves -1.
        double continuousScore = -1;
        for(GpsSample sampl : recentSamples) {
            continuousScore += sampl.getScore() / recentSamples.size();
        }
        if(continuousScore >= 0) {
            lastUpdateTime = current;
            if(continuousScore >= CONTINUOUS_THRESHOLD) {
                stabilized = 1;
                return true;
            } else {
                stabilized = 0;
                return false;
            }
        }

        // A negative value falls back to the previous result, which stays stable while calls keep
        // arriving within 15 s of each other.
        if(stabilized == 1) {
            if (current - lastUpdateTime <= STABLE_DURATION) {
                lastUpdateTime = current;
                return true;
            }
        }

        lastUpdateTime = current;
        stabilized = 0;
        return false;
    }


}
