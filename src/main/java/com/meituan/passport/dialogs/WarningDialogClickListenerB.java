/*
 * Forwards each click, passing the clicked view, to onSecondaryButtonClick of the captured
 * WarningDialog, which decides what it does.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class WarningDialogClickListenerB implements View.OnClickListener {
    private final WarningDialog dialog;

    private WarningDialogClickListenerB(WarningDialog dialog) {
        this.dialog = dialog;
    }

    /**
     * The constructor is private, so every instance is made here, one per call.
     */
    public static View.OnClickListener create(WarningDialog dialog) {
        return new WarningDialogClickListenerB(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onSecondaryButtonClick(view);
    }
}
