/*
 * Rates GPS signal from a blended score against a threshold chosen by recent motion. All state is
 * static, so every caller shares one sample history and state.
 */
package com.meituan.android.common.locate.megrez.library.gps.algo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GpsSignalJudge {
    private static double lastScore = -1.0;
    private static long lastEvaluateTime = 0;

    private static int state = 0; //1表示近期平均速度>=8,否则为0
    /**
     * Time of the last evaluation with samples, or of the last reset; it bounds the 15 s hold
     * below.
     */
    private static long lastUpdateTime = 0;
    private static List<MotionSample> recentSamples;


    /**
     * @param avgSnr 平均信噪比
     * @param highCount 信噪比大于25的卫星数目
     * @param motionSample 历史位置
     * @return 0为好，1为坏
     */
    public static int judgeSignal(double avgSnr, int highCount, MotionSample motionSample) {
        // A score of 0.475 counts as good when stable (threshold 0.4) and as bad otherwise.
        double score = GpsScoreCalculator.combineScore(avgSnr, highCount);
        lastEvaluateTime = System.currentTimeMillis();
        lastScore = score;

        double threshold = GpsSignalJudge.getThreshold(motionSample, score);
        if(score>=threshold){
            return 0;
        }
        return 1;
    }

    private static double getThreshold(MotionSample motionSample, double score) {
        boolean isStable = isSignalStable(motionSample, score);
        return isStable? 0.4 : 0.5680536;
    }

    private static boolean isSignalStable(MotionSample motionSample, double score) {
        long now = System.currentTimeMillis();
        if(recentSamples == null) recentSamples = new ArrayList<>();
        // Samples are appended in call order, so pruning stops at the first one within 15 s.
        Iterator<MotionSample> iterator = recentSamples.iterator();
        while (iterator.hasNext()){
            MotionSample next = iterator.next();
            long interval = now-next.getTime();
            if (interval > 15000) {
                iterator.remove();
            } else {
                break;
            }
        }

        //一定程度上决定信号是否很好
        if(motionSample != null && now - motionSample.getTime()<=15000 && score>=0.400){
            recentSamples.add(motionSample);
        }

        // Starting at -1 for an empty list leaves the value negative, so an empty list is
        // told apart from zero speed; with samples, the result is the mean.
        double speed = recentSamples.isEmpty() ? -1 : 0;
        for (MotionSample s :
                recentSamples) {
            speed += s.getSpeed() / recentSamples.size();
        }

        if(speed >= 0){
            lastUpdateTime = now;
            // Speeds 6 and 12 average to 9, so the window counts as stable.
            if ( speed >= 8 ) {
                state = 1;
                return true;
            }else{
                state = 0;
                return false;
            }
        }else{
            // An empty window keeps a stable verdict for up to 15 s after the last averaged one,
            // then resets to 0.
            if(state == 1 && now - lastUpdateTime <= 15000){
                return true;
            }else{
                lastUpdateTime = now;
                state = 0;
                return false;
            }
        }
    }
}
