/*
 * Runnable that calls addFaqView on the FaceDetectionLoginFragment captured by create; the private
 * constructor leaves create as the only way to build one.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginStartTask implements Runnable {
    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginStartTask(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static Runnable create(final FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginStartTask(fragment);
    }

    @Override
    public void run() {
        fragment.addFaqView();
    }
}
