/*
 * Relays a dialog's dismiss event to the given BottomDialogFragment's onDismissRequested with the
 * same DialogInterface, so the fragment decides how dismissal is handled; instances come only from
 * the static create factory.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

/*package*/ final class BottomDismissListener implements DialogInterface.OnDismissListener {
    private final BottomDialogFragment fragment;

    private BottomDismissListener(final BottomDialogFragment fragment) {
        this.fragment = fragment;
    }

    public static DialogInterface.OnDismissListener create(final BottomDialogFragment fragment) {
        return new BottomDismissListener(fragment);
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        fragment.onDismissRequested(dialog);
    }
}
