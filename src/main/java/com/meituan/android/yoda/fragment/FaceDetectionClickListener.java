/*
 * Adapts a FaceDetectionFragment to View.OnClickListener: create wraps the fragment, and each
 * click passes the clicked view to its handleClick, with no other state.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionClickListener implements View.OnClickListener {
    private final FaceDetectionFragment fragment;

    private FaceDetectionClickListener(final FaceDetectionFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final FaceDetectionFragment fragment) {
        return new FaceDetectionClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
