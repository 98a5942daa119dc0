/*
 * Countdown timer tied to the withdraw screen and one of its buttons. The constructor passes total
 * time and tick interval, in milliseconds, to CountDownTimer, and the native onTick and onFinish
 * callbacks reach the stored activity and button.
 */
package com.zallerex.mobikeapp.pay.activity;

import android.os.CountDownTimer;
import android.widget.Button;

import mt.protect.Installer;

class AlipayWithdrawActivity$1 extends CountDownTimer {
    final AlipayWithdrawActivity activity;
    final Button button;

    static {
        Installer.installClass(AlipayWithdrawActivity$1.class, 4194304);
    }

    AlipayWithdrawActivity$1(AlipayWithdrawActivity alipayWithdrawActivity, long j, long j2, Button button) {
        super(j, j2);
        this.activity = alipayWithdrawActivity;
        this.button = button;
    }

    @Override
    public native void onTick(long millisUntilFinished);

    @Override
    public native void onFinish();
}
