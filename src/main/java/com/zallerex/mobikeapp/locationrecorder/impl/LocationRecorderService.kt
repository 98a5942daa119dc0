/*
 * Unbound service that keeps itself in the foreground. On Android O and later, creation posts a
 * notification with empty title and text, and each start command may swap in a notification
 * carried in the intent. onBind returns null, so clients can only start it, never bind.
 */
package com.zallerex.mobikeapp.locationrecorder.impl

import android.app.Notification
import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder
import android.support.v4.app.NotificationCompat
import com.zallerex.push.model.ZallerexNotificationChannelId
import com.zallerex.push.model.NotificationId

internal class LocationRecorderService : Service() {

    companion object {

    }

    override fun onCreate() {
        super.onCreate()
        // Below O, creation posts nothing, and the service stays in the background until a start
        // command supplies a notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notification: Notification = NotificationCompat
                    .Builder(this, ZallerexNotificationChannelId.Zallerex.channel)
                    .setContentTitle("")
                    .setAutoCancel(true)
                    .setContentText("")
                    .build()
            startForeground(NotificationId.LocationRecorder.notificationId, notification)
        }
    }

    override fun onStartCommand(intent: Intent, flags: Int, startId: Int): Int {
        val notification: Notification? = intent.getParcelableExtra("notification")
        if (notification != null) {
            // Without an "id" extra, the current epoch milliseconds truncated to Int become the
            // id, so such calls usually get distinct notifications.
            startForeground(intent.getIntExtra("id", System.currentTimeMillis().toInt()), notification)
        }
        // If the process is killed, the system does not recreate the service until another start
        // call arrives.
        return Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent): IBinder? {
        return null
    }
}
