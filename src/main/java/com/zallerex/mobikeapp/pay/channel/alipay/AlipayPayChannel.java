/*
 * Declares a pay channel whose work runs in native methods and which owns a Handler on the main
 * looper, so messages sent to it are handled on the UI thread. Static initializers register the
 * channel and its nested handler with Installer before any native method can run.
 */
package com.zallerex.mobikeapp.pay.channel.alipay;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.zallerex.mobikeapp.pay.channel.AbstractPayChannel;

import mt.protect.Installer;

public class AlipayPayChannel extends AbstractPayChannel {
    @SuppressLint({"HandlerLeak"})
    private Handler handler = new MainThreadHandler();

    static {
        Installer.installClass(AlipayPayChannel.class, -1069547516);
    }

    @Override
    native public void pay(Activity activity, String orderInfo);

    private native String b(String orderInfo);

    static native Handler access$3400(AlipayPayChannel alipayPayChannel);

    // Handler on the main looper; its message handling is installed natively
    private static class MainThreadHandler extends Handler {
        static {
            Installer.installClass(MainThreadHandler.class, 1614807040);
        }

        /**
         * Passing the main looper explicitly lets construction succeed even on a thread that has
         * no looper of its own.
         */
        MainThreadHandler() {
            super(Looper.getMainLooper());
        }

        @Override
        public native void handleMessage(Message msg);
    }
}
