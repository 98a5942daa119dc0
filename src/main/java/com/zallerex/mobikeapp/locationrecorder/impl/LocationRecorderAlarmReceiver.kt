/*
 * Wakeful receiver targeted by the one-minute repeating alarm that LocationForgroundService
 * schedules and cancels.
 */
package com.zallerex.mobikeapp.locationrecorder.impl

import android.content.Context
import android.content.Intent
import android.support.v4.content.WakefulBroadcastReceiver

internal class LocationRecorderAlarmReceiver : WakefulBroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
