/*
 * Handles the booking-deadline alarm broadcast. If MyApplication reports the app is not running,
 * it posts an auto-cancelling notification whose tap opens MainTabActivity; otherwise it only logs
 * the broadcast. The notification always uses id 1, so a repeated alarm replaces the earlier
 * notice instead of stacking another one.
 */
package com.zallerex.mobikeapp.receiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.zallerex.mobikeapp.ui.maintab.MainTabActivity;
import com.zallerex.mobikeapp.MyApplication;
import com.zallerex.mobikeapp.R;
import com.zallerex.mobikeapp.util.Logger;

/**
 * 预约到期提醒 应用未运行时弹出通知
 */
public class BookingAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug("receive booking notification alarm." );
        if (!MyApplication.isRunning()) {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.zallerex_logo)
                    .setContentTitle(context.getString(R.string.booking_deadline_notification_title))
                    .setContentText(context.getString(R.string.booking_deadline_notification_text))
                    .setAutoCancel(true);
            // MAIN plus LAUNCHER makes a tap bring the app forward the way the launcher icon does,
            // rather than stacking a new MainTabActivity.
            Intent notifyIntent = new Intent(context, MainTabActivity.class);
            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // This intent is the same as the one the timeout receiver builds, and it uses the same
            // request code 0, so both notifications share one PendingIntent. FLAG_UPDATE_CURRENT
            // keeps that token and updates it rather than creating a new one. FLAG_IMMUTABLE stops
            // anyone else from altering the intent when it fires.
            PendingIntent clickIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(clickIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 1 differs from the timeout notice's id 2, so both can be shown at once.
            notificationManager.notify(1, builder.build());
        }
    }
}
