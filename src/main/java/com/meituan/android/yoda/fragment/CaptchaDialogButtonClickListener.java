/*
 * Routes clicks from any view it is set on to the captcha dialog fragment's onButtonClick, passing
 * the clicked view.
 */
package com.meituan.android.yoda.fragment;

import android.view.View;

/**
 * Click handler bound to one dialog fragment; every click on views sharing this listener goes to
 * the same fragment method with the view.
 */
final class CaptchaDialogButtonClickListener implements View.OnClickListener {
    private final CaptchaDialogFragment captchaDialogFragment;

    private CaptchaDialogButtonClickListener(CaptchaDialogFragment captchaDialogFragment) {
        this.captchaDialogFragment = captchaDialogFragment;
    }

    /**
     * The constructor is private, so this factory is the only way to build one.
     */
    public static View.OnClickListener create(CaptchaDialogFragment captchaDialogFragment) {
        return new CaptchaDialogButtonClickListener(captchaDialogFragment);
    }

    @Override
    public void onClick(View view) {
        // The view argument lets one handler tell several clickable views apart.
        captchaDialogFragment.onButtonClick(view);
    }
}
