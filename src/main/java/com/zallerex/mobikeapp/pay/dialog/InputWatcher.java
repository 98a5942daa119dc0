/*
 * Text watcher bound to one MoneyInputDialog. All three TextWatcher callbacks are native, so edits
 * to the watched field are handled outside Java code.
 */
package com.zallerex.mobikeapp.pay.dialog;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.TextWatcher;

import mt.protect.Installer;

public final class InputWatcher implements TextWatcher {
    final MoneyInputDialog dialog;

    static {
        Installer.installClass(InputWatcher.class, -532676607);
    }

    /**
     * The constructor is package-private, so only classes in this package can attach a watcher to
     * a dialog.
     */
    InputWatcher(MoneyInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public native void beforeTextChanged(CharSequence charSequence, int start, int count, int after);

    @Override
    public native void onTextChanged(CharSequence charSequence, int start, int before, int count);

    @Override
    @SuppressLint({"TimberArgCount"})
    public native void afterTextChanged(Editable editable);
}
