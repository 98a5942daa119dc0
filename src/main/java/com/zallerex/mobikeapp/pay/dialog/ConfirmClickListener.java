/*
 * Click listener bound to one MoneyInputDialog; its onClick has no Java body, so its effect on the
 * dialog is implemented natively.
 */
package com.zallerex.mobikeapp.pay.dialog;

import android.view.View;

import mt.protect.Installer;

final class ConfirmClickListener implements View.OnClickListener {
    final MoneyInputDialog dialog;

    static {
        Installer.installClass(ConfirmClickListener.class, 541065218);
    }

    ConfirmClickListener(final MoneyInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final native void onClick(View view);
}
