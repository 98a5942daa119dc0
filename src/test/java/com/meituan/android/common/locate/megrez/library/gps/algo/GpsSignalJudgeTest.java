/*
 * Checks one case of GpsSignalJudge.judgeSignal: with 20, 6 and a fresh motion sample of speed
 * 8.5, the judged signal is 0.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GpsSignalJudgeTest {

    @Test
    public void recentAverageSpeedOfEightAndAHalfLowersTheThreshold() {
        // score 0.475 lies between the low threshold 0.4 and the normal one 0.568
        int judged = GpsSignalJudge.judgeSignal(20, 6, new MotionSample(8.5, System.currentTimeMillis()));
        assertEquals(0, judged);
    }
}
