/*
 * Runs an Android service that cannot be bound and whose only job is to stay in the foreground
 * while started. start and stop both send an intent to the service, with action "start" or "stop".
 * Creating the service puts it in the foreground, and onStartCommand stops it when the action is
 * "stop".
 */
package com.dianping.base.push.pushservice.dp;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.dianping.base.push.pushservice.PushConfig;
import com.dianping.base.push.pushservice.util.PushServiceUtils;

public class FakeService extends Service {

    public static void start(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, FakeService.class);
        intent.setAction("start");
        try {
            PushServiceUtils.startService(ctx, intent);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Stop is sent as a start request so that onStartCommand sees the "stop" action and calls
     * stopSelf.
     */
    public static void stop(Context ctx) {
        Intent intent = new Intent();
        intent.setClass(ctx, FakeService.class);
        intent.setAction("stop");
        try {
            PushServiceUtils.startService(ctx, intent);
        } catch (SecurityException ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // From Android O the notification comes from PushServiceUtils. Before that it has an
            // empty title and text, or is a bare Notification below Honeycomb, where
            // Notification.Builder is not available.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                PushServiceUtils.startForeground(this);
            } else {
                startForeground(Integer.MAX_VALUE, Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ?
                        new Notification.Builder(this).setContentTitle("").setContentText("").setSmallIcon(PushConfig.DeviceConfig.getSmallIcon()).getNotification() :  new Notification());
            }
        } catch (Exception e) {
            // Errors are only printed, so creation goes on.
            e.printStackTrace();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("stop".equals(intent.getAction())) {
                stopSelf();
            }
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("fake service can't support bind operation.");
    }

}
