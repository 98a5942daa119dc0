/*
 * A worker thread that captures a channel, an activity and an order string at construction; its
 * native run body executes on the new thread once start() is called, not on the caller's thread.
 */
package com.zallerex.mobikeapp.pay.channel.alipay;

import android.app.Activity;

import mt.protect.Installer;

class AlipayPayThread extends Thread {
    final AlipayPayChannel channel;
    final Activity val$activity;
    final String val$orderInfo;

    static {
        Installer.installClass(AlipayPayThread.class, -2143289344);
    }

    AlipayPayThread(AlipayPayChannel alipayPayChannel, Activity activity, String str) {
        this.channel = alipayPayChannel;
        this.val$activity = activity;
        this.val$orderInfo = str;
    }

    @Override
    native public void run();
}
