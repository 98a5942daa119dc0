/*
 * Runnable that calls reportUnsupported on the FaceDetectionLoginFragment captured by create; it
 * holds no other state, so each run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginRefreshTask implements Runnable {
    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginRefreshTask(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.reportUnsupported();
    }
}
