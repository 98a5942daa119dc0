/*
 * Runnable that calls refresh on the FaceDetectionFragment captured by create; it keeps no other
 * state, so every run makes the same call.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionRefreshTask implements Runnable {
    private final FaceDetectionFragment fragment;

    private FaceDetectionRefreshTask(final FaceDetectionFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionFragment fragment) {
        return new FaceDetectionRefreshTask(fragment);
    }

    @Override
    public void run() {
        fragment.refresh();
    }
}
