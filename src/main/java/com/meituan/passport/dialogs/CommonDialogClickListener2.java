package com.meituan.passport.dialogs;

import android.view.View;

final class CommonDialogClickListener2 implements View.OnClickListener {
    private final CommonDialog dialog;

    private CommonDialogClickListener2(CommonDialog dialog) {
        this.dialog = dialog;
    }

    public static View.OnClickListener create(CommonDialog dialog) {
        return new CommonDialogClickListener2(dialog);
    }

    @Override
    public void onClick(View view) {
        this.dialog.onCancelClicked(view);
    }
}
