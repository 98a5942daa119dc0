/*
 * Combines a fix's accuracy value and satellite count into one score from 0 to 1, weighting
 * accuracy 0.75 and count 0.25; e.g. accuracy 20 with 6 satellites gives 0.75*0.5 + 0.25*0.4 =
 * 0.475.
 */
package com.sankuai.meituan.location.collector.locator.gps.algo;

public class GpsScoreCalculator {
    public static final double computeScore(double accuracy, int satellitesFixCount) {
        return 0.75 * normalizeDistance(accuracy) + 0.25 * normalizeCount(satellitesFixCount);
    }

    /**
     * Clamps accuracy to 5..35 and maps it linearly, so 5 or less gives 0, 20 gives 0.5 and 35 or
     * more gives 1.
     */
    private static final double normalizeDistance(double accuracy) {

        double min = 5;
        double max = 35;

        double result = 0;
        accuracy = accuracy >= max? max :accuracy;
        accuracy = accuracy <= min? min :accuracy;
        result = (accuracy - min) / (max - min);
        return result;
    }

    private static final double normalizeCount(int satelitesFixCount) {
        double maxSatelitesFixCount = 15;
        double result = 0;
        // Counts at or below 0 give 0 and counts of 15 or more give 1.
        double satellitesFix = satelitesFixCount <= 0? 0 : satelitesFixCount;
        satellitesFix = satellitesFix >= maxSatelitesFixCount? maxSatelitesFixCount : satellitesFix;
        result = satellitesFix / maxSatelitesFixCount;
        return result;
    }
}
