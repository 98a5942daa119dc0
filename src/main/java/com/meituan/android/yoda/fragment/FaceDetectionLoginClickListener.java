/*
 * Adapts a FaceDetectionLoginFragment to View.OnClickListener: create wraps the fragment, and
 * every click passes the clicked view to its handleClick, with nothing else stored.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment fragment;

    private FaceDetectionLoginClickListener(final FaceDetectionLoginFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment fragment) {
        return new FaceDetectionLoginClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
