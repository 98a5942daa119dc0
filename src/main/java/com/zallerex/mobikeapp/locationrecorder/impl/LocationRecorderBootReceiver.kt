/*
 * Plain broadcast receiver in the location recorder package; onReceive does no work.
 */
package com.zallerex.mobikeapp.locationrecorder.impl

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

internal class LocationRecorderBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
    }
}
