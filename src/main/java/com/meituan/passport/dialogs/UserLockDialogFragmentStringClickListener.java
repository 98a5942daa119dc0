/*
 * Binds a fixed code and text to a dialog button; on a click both go, with the dialog and the
 * button index, to onDialogAborted of the captured fragment.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

final class UserLockDialogFragmentStringClickListener implements DialogInterface.OnClickListener {
    private final int code;
    private final UserLockDialogFragment fragment;
    /**
     * Captured at creation and passed on as is on every click, so a null text reaches
     * onDialogAborted as null.
     */
    private final String text;

    private UserLockDialogFragmentStringClickListener(UserLockDialogFragment fragment, int code, String text) {
        this.fragment = fragment;
        this.code = code;
        this.text = text;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment, int code, String text) {
        return new UserLockDialogFragmentStringClickListener(fragment, code, text);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.onDialogAborted(this.code, this.text, dialogInterface, i);
    }
}
