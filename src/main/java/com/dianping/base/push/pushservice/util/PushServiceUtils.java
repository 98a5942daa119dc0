/*
 * startService uses startForegroundService from Android O on, which requires the started service
 * to call startForeground soon after. startForeground makes that call with the notification from
 * PushConfig's settings. Before the settings exist, it builds a minimal notification in its own
 * minimum-importance channel.
 */
package com.dianping.base.push.pushservice.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dianping.base.push.pushservice.PushConfig;

/**
 * Starts the push SDK's services the way the platform allows: from Android O on, as foreground
 * services that show the app's push notification.
 */
public class PushServiceUtils {
    /**
     * A fixed, non-zero id, as startForeground requires.
     */
    private static final int FOREGROUND_ID = Integer.MAX_VALUE;
    private static final String CHANNEL_ID = "dppush_service";

    public static void startService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    /** Puts the service in the foreground, with the app's notification or a plain one. */
    public static void startForeground(Service service) {
        Notification notification = PushConfig.DeviceConfig.getConfigFgNotification(service);
        // Null means the app has not registered its settings yet, so a plain notification is built
        // instead.
        if (notification == null) {
            NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
            // The fallback channel is created once and reused after that.
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Push",
                        NotificationManager.IMPORTANCE_MIN));
            }
            notification = new Notification.Builder(service, CHANNEL_ID)
                    .setSmallIcon(PushConfig.DeviceConfig.getSmallIcon()).build();
        }
        // Called for either notification, so the service always enters the foreground.
        service.startForeground(FOREGROUND_ID, notification);
    }
}
