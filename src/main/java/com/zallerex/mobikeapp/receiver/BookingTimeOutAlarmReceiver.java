/*
 * Posts a booking-timeout notification when its alarm fires, but only if MyApplication reports the
 * app is not running; otherwise nothing happens and nothing is logged. Apart from its strings and
 * notification id 2, it follows the deadline receiver: an auto-cancelling notice whose tap brings
 * MainTabActivity forward the way a launcher start would.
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
* 预约服务超时 定时弹出通知
 */
public class BookingTimeOutAlarmReceiver extends WakefulBroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (!MyApplication.isRunning()) {
            Logger.debug("BookingTimeOutAlarmReceiver");
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.zallerex_logo)
                    .setContentTitle(context.getString(R.string.booking_timeout_notification_title))
                    .setContentText(context.getString(R.string.booking_timeout_notification_text))
                    .setAutoCancel(true);
            Intent notifyIntent = new Intent(context, MainTabActivity.class);
            // MAIN plus LAUNCHER makes a tap resume the existing task, like the launcher icon,
            // instead of stacking a new activity.
            notifyIntent.setAction(Intent.ACTION_MAIN);
            notifyIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // Request code 0 and an intent equal to the deadline receiver's mean both
            // notifications resolve to the same PendingIntent.
            PendingIntent clickIntent = PendingIntent.getActivity(context, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(clickIntent);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // Id 2 keeps this notice apart from the deadline notice (id 1), and a repeated timeout
            // replaces the earlier one.
            notificationManager.notify(2, builder.build());
        }
    }
}
