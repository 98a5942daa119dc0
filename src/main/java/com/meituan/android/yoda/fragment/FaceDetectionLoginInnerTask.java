/*
 * Runnable that calls restartVerify on the VerifyCallback captured by create; it carries no
 * arguments, so repeated runs make identical calls.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginInnerTask implements Runnable {
    private final FaceDetectionLoginFragment.VerifyCallback owner;

    private FaceDetectionLoginInnerTask(final FaceDetectionLoginFragment.VerifyCallback owner) {
        this.owner = owner;
    }

    public static Runnable create(final FaceDetectionLoginFragment.VerifyCallback owner) {
        return new FaceDetectionLoginInnerTask(owner);
    }

    @Override
    public void run() {
        owner.restartVerify();
    }
}
