/*
 * Forwards each click to a VerifyCallback's onRetryClicked with the clicked view; the owner is
 * captured once by create and the listener keeps no other state.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginInnerClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment.VerifyCallback owner;

    private FaceDetectionLoginInnerClickListener(final FaceDetectionLoginFragment.VerifyCallback owner) {
        this.owner = owner;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment.VerifyCallback owner) {
        return new FaceDetectionLoginInnerClickListener(owner);
    }

    @Override
    public void onClick(View view) {
        owner.onRetryClicked(view);
    }
}
