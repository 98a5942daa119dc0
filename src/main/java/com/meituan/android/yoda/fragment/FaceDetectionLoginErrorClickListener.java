/*
 * Turns a click into an error-handling call on a FaceDetectionLoginFragment. The message and
 * retrofit Error are fixed when create builds the listener, so every click replays the same pair
 * to handleErrorClick, followed by the clicked view. Reporting a different error needs a new
 * listener.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

import com.meituan.android.yoda.retrofit.Error;

final class FaceDetectionLoginErrorClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment fragment;
    private final String message;
    private final Error error;

    private FaceDetectionLoginErrorClickListener(final FaceDetectionLoginFragment fragment,
                                                 final String message,
                                                 final Error error) {
        this.fragment = fragment;
        this.message = message;
        this.error = error;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment,
                                              final String message,
                                              final Error error) {
        return new FaceDetectionLoginErrorClickListener(fragment, message, error);
    }

    @Override
    public void onClick(View view) {
        fragment.handleErrorClick(message, error, view);
    }
}
