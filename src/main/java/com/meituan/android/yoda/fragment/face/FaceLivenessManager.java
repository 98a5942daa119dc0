/*
 * Holds one process-wide FaceLivenessDet, created when this class is initialized, so every caller
 * of getInstance().getFaceLivenessDet() gets the same detector object for the life of the process.
 */
package com.meituan.android.yoda.fragment.face;

import com.meituan.android.facedetection.algo.FaceLivenessDet;

public class FaceLivenessManager {

    private FaceLivenessDet faceLivenessDet;

    private static final FaceLivenessManager INSTANCE = new FaceLivenessManager();

    public FaceLivenessDet getFaceLivenessDet() {
        return faceLivenessDet;
    }

    public static FaceLivenessManager getInstance() {
        return INSTANCE;
    }

    private FaceLivenessManager() {
        faceLivenessDet = new FaceLivenessDet();
    }

}
