/*
 * Text watcher owned by the withdraw screen. It keeps the activity from its constructor, and its
 * three TextWatcher callbacks are native. Android calls them before, during and after each edit of
 * a watched field.
 */
package com.zallerex.mobikeapp.pay.activity;

import android.text.Editable;
import android.text.TextWatcher;

import mt.protect.Installer;

class AlipayWithdrawActivity$2 implements TextWatcher {
    /**
     * The outer activity, so the callbacks can reach its fields.
     */
    final AlipayWithdrawActivity activity;

    static {
        Installer.installClass(AlipayWithdrawActivity$2.class, 541065216);
    }

    AlipayWithdrawActivity$2(AlipayWithdrawActivity alipayWithdrawActivity) {
        this.activity = alipayWithdrawActivity;
    }

    @Override
    public native void beforeTextChanged(CharSequence s, int start, int count, int after);

    @Override
    public native void onTextChanged(CharSequence s, int start, int before, int count);

    @Override
    public native void afterTextChanged(Editable s);
}
