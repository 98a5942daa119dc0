/*
 * Relays the dismiss event of whatever dialog it is set on, passing that DialogInterface through
 * unchanged, to onDialogDismissed of the captured PrivicyPolicyDialog.
 */
package com.meituan.passport.dialogs;

import android.content.DialogInterface;

final class PrivicyPolicyDismissListener implements DialogInterface.OnDismissListener {
    private final PrivicyPolicyDialog dialog;

    private PrivicyPolicyDismissListener(PrivicyPolicyDialog dialog) {
        this.dialog = dialog;
    }

    public static DialogInterface.OnDismissListener create(PrivicyPolicyDialog dialog) {
        return new PrivicyPolicyDismissListener(dialog);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        // The platform calls this once the dialog is dismissed, whether it was cancelled or
        // dismissed directly.
        this.dialog.onDialogDismissed(dialogInterface);
    }
}
