/*
 * Gives the user a one-second vibration together with the default notification sound. Both system
 * services are reached through the application context from AppContext.
 */
package com.zallerex.mobikeapp.util

import android.content.Context
import android.media.Ringtone
import android.media.RingtoneManager
import android.os.Vibrator
import com.zallerex.android.app.AppContext

object AlertManager {
    fun vibrateAndRing(){
        val vibrator = AppContext.getInstance().getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        // The duration is in milliseconds. The call does not block, so the sound below starts
        // while the phone is still vibrating.
        vibrator.vibrate(1000)
        var notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        // getDefaultUri returns null when no default notification sound is set, and then only the
        // vibration happens.
        if(notification != null){
            val r: Ringtone? = RingtoneManager.getRingtone(AppContext.getInstance(), notification);
            r?.play()
        }
    }
}
