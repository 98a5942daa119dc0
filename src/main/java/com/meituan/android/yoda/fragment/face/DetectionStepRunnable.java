/*
 * Wraps a FaceDetectionSubFragment2$2 so that its runDetectionStep can be handed around and run
 * later as a plain Runnable; the private constructor leaves create as the only way to build one.
 */
package com.meituan.android.yoda.fragment.face;

final class DetectionStepRunnable implements Runnable {

    private final FaceDetectionSubFragment2$2 detectionFragment;

    private DetectionStepRunnable(FaceDetectionSubFragment2$2 detectionFragment) {
        this.detectionFragment = detectionFragment;
    }

    public static Runnable create(FaceDetectionSubFragment2$2 detectionFragment) {
        return new DetectionStepRunnable(detectionFragment);
    }

    @Override
    public void run() {
        detectionFragment.runDetectionStep();
    }
}
