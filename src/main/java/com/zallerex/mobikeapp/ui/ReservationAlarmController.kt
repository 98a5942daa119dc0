/*
 * Keeps one wake-up alarm in step with the riding state. When the object is first used, it
 * subscribes to the riding state holder, sets an alarm that broadcasts to
 * ReservationExpiresSoonAlarmReceiver while a reservation runs, and cancels that alarm once a
 * later state is not Reserving.
 */
package com.zallerex.mobikeapp.ui

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Intent
import com.zallerex.android.app.AppContext
import com.zallerex.mobikeapp.api.InstanceHolderB
import com.zallerex.mobikeapp.data.RidingState
import io.reactivex.functions.Consumer

/**
 * 预约临时告警闹钟控制
 */
object ReservationAlarmController {

    private object ReservationAlarmListener : Consumer<Any> {
        /**
         * The holder must emit only RidingState values, since any other value makes this cast
         * throw.
         */
        override fun accept(t: Any) {
            handleRidingState(t as RidingState)
        }
        private fun handleRidingState(state: RidingState) {
            val alarmManager = AppContext.context.alarmManager
            if (state is RidingState.Reserving) {
                val serverTime = InstanceHolderB.getInstance().ridingStateHolder.serverTime
                // Seconds from now until the alarm fires, for example 900 - 60 - 300 gives 540.
                val deadlineInSeconds = serverTime - 60 /* 60s as last notice */ - state.duration.correctedTime()
                // Turns the offset into an absolute wall-clock time for RTC_WAKEUP, so 540 s
                // becomes now plus 540000 ms.
                val deadlineInMillis = System.currentTimeMillis().plus(1000 * deadlineInSeconds)
                alarmManager.set(AlarmManager.RTC_WAKEUP, deadlineInMillis, AlarmIntentFactory.createAlarmIntent())
                reserving = true
            } else if (reserving) {
                // Cancel finds the alarm set above because the factory builds a matching
                // PendingIntent on each call.
                alarmManager.cancel(AlarmIntentFactory.createAlarmIntent())
                reserving = false
            }
        }
    }

    private object AlarmIntentFactory {
        fun createAlarmIntent(): PendingIntent {
            val intent = Intent(AppContext.context, ReservationExpiresSoonAlarmReceiver::class.java)
            // The same target class and request code 0 give matching PendingIntents, which set and
            // cancel rely on.
            return PendingIntent.getBroadcast(AppContext.context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        }
    }

    /**
     * Starts true so that the first non-Reserving state also issues a cancel, even if this object
     * set no alarm.
     */
    private var reserving = true

    init {
        InstanceHolderB.getInstance().ridingStateHolder.subscribe(ReservationAlarmListener)
    }
}
