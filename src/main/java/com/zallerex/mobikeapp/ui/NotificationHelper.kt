/*
 * Posts and cancels app notifications on a single high-importance channel, and from its
 * initializer reacts to incoming push messages. showNotification creates the channel on Android O
 * and later and builds a notification with the title, text, push icons and default sound,
 * vibration and lights. It attaches at most one tap action and posts under the id's
 * notificationId, so posting the same id again replaces the earlier notification.
 * cancelNotification removes by that same id. The push subscription starts only on first access to
 * the object, because Kotlin runs an object's init block then.
 */
package com.zallerex.mobikeapp.ui

import android.annotation.SuppressLint
import android.annotation.TargetApi
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Build
import android.support.v4.app.NotificationCompat
import android.support.v4.app.TaskStackBuilder
import com.zallerex.android.app.AppContext
import com.zallerex.android.appResources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.api.ApiManager
import com.zallerex.mobikeapp.event.EventReporter
import com.zallerex.mobikeapp.linkdispatch.LinkDispatcher
import com.zallerex.mobikeapp.web.BaseWebViewActivity
import com.zallerex.push.model.ZallerexNotificationChannelId
import com.zallerex.push.model.ZallerexNotificationChannelName
import com.zallerex.push.model.NotificationId

object NotificationHelper {
    /**
     * Pass intent, taskStackBuilder or neither; passing both throws IllegalArgumentException.
     */
    @SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.O)
    fun showNotification(id: NotificationId, title: String, content: String, intent: Intent? = null, taskStackBuilder: TaskStackBuilder? = null) {

        val channelId = ZallerexNotificationChannelId.Zallerex.channel
        val channelName = ZallerexNotificationChannelName.Zallerex.chanlleName

        val manager = AppContext.get().notificationManagerCompat()
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            (AppContext.get().getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager).apply {
                // Runs on every call; creating a channel whose id already exists does not change
                // its importance.
                createNotificationChannel(NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH))
            }
        }
        val builder = NotificationCompat.Builder(AppContext.get(), channelId)

        // notification is the same builder instance, so content intents set on builder further
        // down still take effect when build() runs.
        val notification = builder.setContentTitle(title)
                .setContentText(content)
                .setAutoCancel(true)
                .setDefaults(Notification.DEFAULT_ALL)
                .setLargeIcon(appResources.getDrawable(
                        R.drawable.push
                ).run {

                    (this as BitmapDrawable).run {
                        // The push drawable must decode to a BitmapDrawable; any other drawable
                        // type fails this cast.
                        bitmap!!
                    }

                }).setSmallIcon(R.drawable.push_small)

        // Checked after the builder is configured but before any content intent is attached.
        if (intent != null && taskStackBuilder != null) {
            throw IllegalArgumentException("Not supported")
        }

        intent?.let {
            // Using the current millis truncated to Int as request code gives each notification
            // its own PendingIntent, instead of FLAG_UPDATE_CURRENT rewriting the extras of an
            // earlier one.
            builder.setContentIntent(PendingIntent.getActivity(AppContext.get(), System.currentTimeMillis().toInt(), it, PendingIntent.FLAG_UPDATE_CURRENT))
        }

        taskStackBuilder?.let {
            builder.setContentIntent(it.getPendingIntent(System.currentTimeMillis().toInt(), PendingIntent.FLAG_UPDATE_CURRENT))
        }


        notification.build().apply {
            flags = Notification.FLAG_AUTO_CANCEL
        }.let {
            manager.notify(id.notificationId, it)
        }

    }

    fun cancelNotification(rideFinish: NotificationId) {
        AppContext.get().notificationManagerCompat().cancel(rideFinish.notificationId)
    }

    init {
        // Only messages whose ty is 12 act here; others are ignored entirely.
        ApiManager.instance.pushClient.messages.subscribe { pushId ->
            if (pushId.message.ty == 12) {
                pushId.pushId?.let {
                    EventReporter.trackPushOpen(mapOf("activity_id" to it))
                }
                // The title only gates the dispatch, and the body is what is dispatched as the
                // link. Results whose code is not 0 are dropped, and errors reach the empty
                // handler.
                if (pushId.message.title.isNotEmpty()) {
                    LinkDispatcher.dispatch(pushId.message.body) { url, title ->

                        BaseWebViewActivity.Companion.createIntent(title, url, pushId.pushId)

                    }.filter { it.code == 0 }
                            .subscribe({ dispatchResult ->
                                dispatchResult.intent?.let {
                                    // Starting an activity from the application context requires
                                    // FLAG_ACTIVITY_NEW_TASK; this assignment replaces any flags
                                    // the dispatcher set.
                                    it.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                    try {
                                        // If no activity can be launched, the push is silently
                                        // dropped.
                                        AppContext.get().startActivity(it)
                                    } catch (ignore: Exception) {
                                    }
                                }

                            }, {

                            })

                }

            }
        }
    }
}
