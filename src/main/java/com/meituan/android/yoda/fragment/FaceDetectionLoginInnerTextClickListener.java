/*
 * Binds a fixed string to a VerifyCallback: each click calls handleTextClick with the text
 * captured at create and the clicked view. The same text is passed on every click, so one listener
 * never reports a different string.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class FaceDetectionLoginInnerTextClickListener implements View.OnClickListener {
    private final FaceDetectionLoginFragment.VerifyCallback owner;
    private final String text;

    private FaceDetectionLoginInnerTextClickListener(final FaceDetectionLoginFragment.VerifyCallback owner,
                                                     final String text) {
        this.owner = owner;
        this.text = text;
    }

    public static View.OnClickListener create(final FaceDetectionLoginFragment.VerifyCallback owner,
                                              final String text) {
        return new FaceDetectionLoginInnerTextClickListener(owner, text);
    }

    @Override
    public void onClick(View view) {
        owner.handleTextClick(text, view);
    }
}
