/*
 * Blends two inputs into a score from 0 to 1. The first is weighted 0.75 and clamped to 5..35; the
 * second is weighted 0.25 and clamped to 0..15. GpsSignalJudge passes average SNR first and
 * strong-satellite count second. For example, (20, 6) gives 0.75·0.5 + 0.25·0.4 = 0.475.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

public class GpsScoreCalculator {
    public static final double combineScore(double speed,int snr) { return 0.75*normalizeSpeed(speed)+0.25*normalizeSnr(snr); }
    private static final double normalizeSpeed(double s) {
        double lower = 5;
        double range = 30;
        // Out-of-range inputs clamp: 3 maps to 0 and 50 maps to 1.
        if(s >= lower + range) s = lower + range;
        if(s <= lower) s = lower;
        return (s - lower) / range;
    }

    private static final double normalizeSnr(int snr) {
        double lower = 0;
        double range = 15;
        double s = (double)snr;
        if(s >= lower + range) s = lower + range;
        if(s <= lower) s = lower;
        return (s - lower) / range;
    }
}
