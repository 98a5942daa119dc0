/*
 * Click listener bound to one MoneyInputDialog; its onClick has no Java body and is implemented
 * natively.
 */
package com.zallerex.mobikeapp.pay.dialog;

import android.view.View;

import mt.protect.Installer;

final class CancelClickListener implements View.OnClickListener {
    /**
     * Reference to the dialog whose button this listener handles.
     */
    final MoneyInputDialog dialog;

    static {
        Installer.installClass(CancelClickListener.class, 1077936130);
    }

    CancelClickListener(final MoneyInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final native void onClick(View view);
}
