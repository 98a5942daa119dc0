/*
 * Wraps a MoneySelectListener together with the BottomSheetDialog it belongs to, and itself
 * implements MoneySelectListener. Calls to onSelect, onConfirm and onCancel therefore reach this
 * wrapper first, where the native code has both the outer listener and the dialog.
 */
package com.zallerex.mobikeapp.pay.activity;

import com.zallerex.mobikeapp.pay.dialog.MoneySelectListener;

import mt.protect.Installer;

/**
 * 持有外部 MoneySelectListener 及其所属 Dialog
 */
public final class PayActivityDialogHelper$DialogCallback implements MoneySelectListener {

    final MoneySelectListener listener;
    final android.support.design.widget.BottomSheetDialog dialog;

    static {
        Installer.installClass(PayActivityDialogHelper$DialogCallback.class, -1069547517);
    }

    /**
     * Both references are final and set only here, so one wrapper serves one listener and one
     * dialog for its whole life.
     */
    PayActivityDialogHelper$DialogCallback(MoneySelectListener moneySelectListener, android.support.design.widget.BottomSheetDialog dialog) {
        this.listener = moneySelectListener;
        this.dialog = dialog;
    }

    @Override
    public native void onSelect(int readyGo);

    @Override
    public native void onConfirm();

    @Override
    public native void onCancel();
}
