/*
 * Android Service that holds a Handler, a status Runnable and a last-update timestamp. The Handler
 * and Runnable are created in the constructor; the lifecycle methods, the status refresh and the
 * static status check are native.
 */
package com.zallerex.mobikeapp.pay.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.zallerex.mobikeapp.sync.SyncListener;

import mt.protect.Installer;

public final class StripPaymentUpdateStatusService extends Service {
    private long lastUpdateTime;
    private SyncListener syncManager;
    private Handler handler;
    private Runnable statusRunnable;

    static {
        Installer.installClass(StripPaymentUpdateStatusService.class, -1606418429);
    }

    public StripPaymentUpdateStatusService() {
        // The no-argument Handler binds to the looper of the constructing thread, and Android
        // constructs services on the main thread, so anything posted to it runs there.
        this.handler = new Handler();
        this.statusRunnable = new StatusRunnable();
    }

    private native void refreshStatus();

    public static final native void runStatusCheck(StripPaymentUpdateStatusService service);

    @Override
    public native int onStartCommand(Intent intent, int flags, int startId);

    @Override
    public native IBinder onBind(Intent intent);

    @Override
    public native void onDestroy();

    /**
     * Static nested Runnable, so it holds no reference to the service; its run is native.
     */
    private static final class StatusRunnable implements Runnable {
        static {
            Installer.installClass(StatusRunnable.class, -2143289341);
        }

        @Override
        public final native void run();
    }

}
