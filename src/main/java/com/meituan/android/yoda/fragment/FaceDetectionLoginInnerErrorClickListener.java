/*
 * Turns a click into an error-handling call on a VerifyCallback. The message and retrofit Error
 * are captured when create builds the listener, so every click on the view passes the same pair to
 * handleErrorClick, with the clicked view last. A different error requires building a new
 * listener.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginInnerErrorClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment.VerifyCallback owner;
    private final String message;
    private final Error error;

    private FaceDetectionLoginInnerErrorClickListener(final FaceDetectionLoginFragment.VerifyCallback owner,
                                                      final String message,
                                                      final Error error) {
        this.owner = owner;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment.VerifyCallback owner,
                                              final String message,
                                              final Error error) {
        return new FaceDetectionLoginInnerErrorClickListener(owner, message, error);
    }

    @Override
    public void onClick(View view) {
        owner.handleErrorClick(message, error, view);
    }
}
