/*
 * Shows download progress as a single system notification through one shared UpdateNotifier. The
 * manager, channel and builder are created on the first notifyProgress after construction or after
 * cancel. Each later posting call rewrites that builder and reposts it under one fixed id, so
 * updates replace each other. cancel removes the notification and drops the manager and builder,
 * which forces a rebuild on the next post. setEnabled and setVersionInfo set the conditions under
 * which notifyProgress cancels instead of posting.
 */
package com.zallerex.mobikeapp.update.util

import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Build
import android.os.Bundle
import android.support.v4.app.NotificationCompat
import com.meituan.android.uptodate.model.VersionInfo
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.app.zallerexApp
import com.zallerex.mobikeapp.app.modelApp
import java.io.Serializable

class UpdateNotifier private constructor() {
    companion object Factory {
        private const val TAG = "com.zallerex.android.main.upgradedialog.ZallerexNotificationManager"
        private const val NO_STATE = -1
        private var UPDATE_ACTION = "com.zallerex.android.main.upgradedialog.ZallerexNotificationManager.UpdateReceiver.updateaction"
        private var DELETE_ACTION = "com.zallerex.android.main.upgradedialog.ZallerexNotificationManager.UpdateReceiver.delete"
        private val NOTIFIER = Holder.notifier

        val notifier: UpdateNotifier
            get() = NOTIFIER

        // Lazily created single instance
        private object Holder {
            val notifier = UpdateNotifier()
        }
    }

    private var notificationManager: NotificationManager? = null
    private var builder: NotificationCompat.Builder? = null
    private var notificationId: Int = 0
    private var versionInfo: VersionInfo? = null
    private var enabled: Boolean = true

    /**
     * This does nothing when nothing has been posted since the last cancel, because
     * notificationManager is null then.
     */
    fun cancel() {
        notificationManager?.let {
            it.cancel(notificationId)
            notificationManager = null
            builder = null
        }
    }

    fun setVersionInfo(versionInfo: VersionInfo): UpdateNotifier {
        this.versionInfo = versionInfo
        // Returns the one shared instance, which is this object, so calls chain as in
        // setEnabled(true).notifyProgress(...).
        return NOTIFIER
    }

    fun setEnabled(enabled: Boolean): UpdateNotifier {
        this.enabled = enabled
        return NOTIFIER
    }

    fun notifyWithResId(state: Int, msgResId: Int, percent: Int) {
        notifyProgress(state, zallerexApp.resources.getString(msgResId), percent)
    }

    @SuppressLint("NewApi")
    fun notifyProgress(state: Int, msg: String, percent: Int) {
        // Being disabled, having a version with forceupdate 1, or receiving NO_STATE each removes
        // the notification instead of updating it.
        if (state == NO_STATE || !enabled || (versionInfo != null && versionInfo!!.forceupdate == 1)) {
            cancel()
            return
        }

        if (notificationManager == null) {
            // The id comes from the fixed TAG string, so every post reuses and replaces the same
            // notification.
            notificationId = TAG.hashCode()
            notificationManager = zallerexApp.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

            // On Android O and later a post needs a channel. Here it is "download", with low
            // importance and no vibration.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val channel = NotificationChannel(
                    "download",
                    zallerexApp.getString(R.string.zallerex_download_manage),
                    NotificationManager.IMPORTANCE_LOW
                )
                channel.enableVibration(false)
                notificationManager?.createNotificationChannel(channel)
            }

            if (builder == null) {
                builder = NotificationCompat.Builder(zallerexApp, "download")
            }
        }

        // percent is drawn against a maximum of 100, so callers pass values in 0..100.
        builder
            ?.setContentTitle(msg)
            ?.setAutoCancel(false)
            ?.setLargeIcon(
                BitmapFactory.decodeResource(
                    zallerexApp.resources,
                    R.mipmap.ic_launcher
                )
            )
            ?.setProgress(100, percent, false)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder?.setSmallIcon(R.mipmap.ic_launcher)
        } else {
            builder?.setSmallIcon(R.mipmap.ic_launcher)
        }

        val bundle = Bundle()
        bundle.putInt("state", state)
        bundle.putInt("percent", percent)
        bundle.putSerializable("version", versionInfo as Serializable?)
        val intent = Intent(modelApp, InstallReceiver::class.java)
        intent.action = UPDATE_ACTION
        intent.putExtras(bundle)
        // state is the request code and FLAG_UPDATE_CURRENT replaces the extras of a matching
        // pending intent, so each state keeps one intent carrying the latest percent.
        builder?.setContentIntent(
            PendingIntent.getBroadcast(zallerexApp, state, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        )

        // This delete intent names no component; it carries only DELETE_ACTION.
        val deleteIntent = Intent()
        deleteIntent.action = DELETE_ACTION
        builder?.setDeleteIntent(
            PendingIntent.getBroadcast(zallerexApp, state, deleteIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        )
        notificationManager?.notify(notificationId, builder?.build())
    }
}
