/*
 * Binds one fixed code to a dialog button: on a click it hands that code, the dialog and the
 * clicked button index to onResultSelected of the captured fragment.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

final class UserLockDialogFragmentClickListener implements DialogInterface.OnClickListener {
    /**
     * Set once at creation, so buttons that must report different codes each need their own
     * instance.
     */
    private final int code;
    private final UserLockDialogFragment fragment;

    private UserLockDialogFragmentClickListener(UserLockDialogFragment fragment, int code) {
        this.fragment = fragment;
        this.code = code;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment, int code) {
        return new UserLockDialogFragmentClickListener(fragment, code);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.onResultSelected(this.code, dialogInterface, i);
    }
}
