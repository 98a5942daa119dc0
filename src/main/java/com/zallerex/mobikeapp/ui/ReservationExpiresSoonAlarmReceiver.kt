/*
 * Handles the reservation-expiry alarm broadcast by posting a reminder notification, but only
 * while the app is not in the foreground. The notification's intent opens MainTabActivity as a
 * launcher entry, with its title and text taken from string resources.
 */
package com.zallerex.mobikeapp.ui

import android.content.Context
import android.content.Intent
import android.support.v4.content.WakefulBroadcastReceiver
import com.zallerex.android.resources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.util.AppUtils
import com.zallerex.mobikeapp.ui.maintab.MainTabActivity
import com.zallerex.push.model.NotificationId

class ReservationExpiresSoonAlarmReceiver : WakefulBroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {


        // When the app is visible, nothing is posted.
        if (!AppUtils.isAppInForeground(context.packageName, context)) {
            val pendingIntent = Intent(context, MainTabActivity::class.java).apply {
                action = Intent.ACTION_MAIN
                addCategory(Intent.CATEGORY_LAUNCHER)
            }
            NotificationHelper.showNotification(NotificationId.ReservingExpiresSoon, resources.getString(R.string.zallerex_booking_deadline_notification_title)!!, resources.getString(R.string.zallerex_booking_deadline_notification_text)!!, pendingIntent)
        }
    }
}
