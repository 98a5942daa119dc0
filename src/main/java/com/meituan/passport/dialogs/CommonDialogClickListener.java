/*
 * Routes each click on its view to the given CommonDialog's onContinueClicked, passing the clicked
 * view; instances come only from the static create factory.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class CommonDialogClickListener implements View.OnClickListener {
    private final CommonDialog dialog;

    private CommonDialogClickListener(final CommonDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(final CommonDialog dialog) {
        return new CommonDialogClickListener(dialog);
    }

    @Override
    public void onClick(final View v) {
        dialog.onContinueClicked(v);
    }
}
