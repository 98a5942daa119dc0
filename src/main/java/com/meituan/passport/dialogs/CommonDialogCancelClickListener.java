/*
 * Forwards a cancel button's click, with the clicked view, to its CommonDialog, so the dialog
 * decides what cancelling does; create is the only way to get one.
 */
package com.meituan.passport.dialogs;

import android.view.View;

final class CommonDialogCancelClickListener implements View.OnClickListener {
    private final CommonDialog dialog;

    private CommonDialogCancelClickListener(CommonDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CommonDialog dialog) {
        return new CommonDialogCancelClickListener(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onCancelClicked(view);
    }
}
