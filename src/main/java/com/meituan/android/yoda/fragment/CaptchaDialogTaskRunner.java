/*
 * Wraps a CaptchaDialogFragment$1 in a Runnable, so its hideInputKeyboard call can be passed
 * wherever a Runnable is accepted.
 */
package com.meituan.android.yoda.fragment;

final class CaptchaDialogTaskRunner implements Runnable {
    private final CaptchaDialogFragment$1 captchaDialogTask;

    private CaptchaDialogTaskRunner(CaptchaDialogFragment$1 captchaDialogTask) {
        this.captchaDialogTask = captchaDialogTask;
    }

    /**
     * Each call builds a new runner bound to the given task. The constructor is private, so this
     * factory is the only way to create one.
     */
    public static Runnable create(CaptchaDialogFragment$1 captchaDialogTask) {
        return new CaptchaDialogTaskRunner(captchaDialogTask);
    }

    @Override
    public void run() {
        captchaDialogTask.hideInputKeyboard();
    }
}
