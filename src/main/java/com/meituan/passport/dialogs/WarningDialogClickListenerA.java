/*
 * Forwards each click, passing the clicked view, to onPrimaryButtonClick of the captured
 * WarningDialog, which decides what it does.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class WarningDialogClickListenerA implements View.OnClickListener {
    private final WarningDialog dialog;

    private WarningDialogClickListenerA(WarningDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The constructor is private, so every instance is made here, one per call.
     */
    public static View.OnClickListener create(WarningDialog dialog) {
        return new WarningDialogClickListenerA(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onPrimaryButtonClick(view);
    }
}
