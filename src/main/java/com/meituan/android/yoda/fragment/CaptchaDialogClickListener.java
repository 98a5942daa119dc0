/*
 * Adapts a CaptchaDialogFragment to View.OnClickListener: create wraps the fragment, and each
 * click passes its view to the fragment's handleClick, with no other state kept.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

final class CaptchaDialogClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment fragment;

    private CaptchaDialogClickListener(final CaptchaDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static View.OnClickListener create(final CaptchaDialogFragment fragment) {
        return new CaptchaDialogClickListener(fragment);
    }

    @Override
    public void onClick(View view) {
        fragment.handleClick(view);
    }
}
