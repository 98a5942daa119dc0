/*
 * Binds two strings to a VerifyCallback and replays them later. create captures the owner and both
 * strings, and run calls handleResult(first, second) in that order. Nothing checks the values, so
 * strings swapped at create arrive swapped at handleResult.
 */
package com.meituan.android.yoda.fragment;

final class FaceDetectionLoginCallbackTask implements Runnable {
    private final FaceDetectionLoginFragment.VerifyCallback owner;
    private final String first;
    private final String second;

    private FaceDetectionLoginCallbackTask(final FaceDetectionLoginFragment.VerifyCallback owner,
                                           final String first,
                                           final String second) {
        this.owner = owner;
        this.first = first;
        this.second = second;
    }

    public static Runnable create(final FaceDetectionLoginFragment.VerifyCallback owner,
                                  final String first,
                                  final String second) {
        return new FaceDetectionLoginCallbackTask(owner, first, second);
    }

    @Override
    public void run() {
        owner.handleResult(first, second);
    }
}
