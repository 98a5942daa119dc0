/*
 * Wraps another dialog click listener: on a click it passes that wrapped listener, the dialog and
 * the button index to onLoginClick of the captured fragment, leaving it to the fragment whether
 * and when the wrapped listener runs.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

final class UserLockDialogFragmentDelegatingClickListener implements DialogInterface.OnClickListener {
    /**
     * This class never calls the wrapped listener itself; only the fragment's onLoginClick
     * receives it.
     */
    private final DialogInterface.OnClickListener delegate;
    private final UserLockDialogFragment fragment;

    private UserLockDialogFragmentDelegatingClickListener(UserLockDialogFragment fragment, DialogInterface.OnClickListener onClickListener) {
        this.fragment = fragment;
        this.delegate = onClickListener;
    }

    public static DialogInterface.OnClickListener create(UserLockDialogFragment fragment, DialogInterface.OnClickListener onClickListener) {
        return new UserLockDialogFragmentDelegatingClickListener(fragment, onClickListener);
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        this.fragment.onLoginClick(this.delegate, dialogInterface, i);
    }
}
