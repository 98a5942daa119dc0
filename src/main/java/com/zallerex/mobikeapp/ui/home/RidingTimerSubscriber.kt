/*
 * Handles each elapsed-seconds value of a ride. Every tick asks the layout whether to show the
 * long-ride alert, passing the order id and cost. The formatted hours-minutes-seconds are written
 * into section two only while the lifecycle stage is resumed.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.DurationFormatter.formatHoursMinutesSeconds
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.HomeUnlockingStatusBinding
import com.zallerex.mobikeapp.ui.setTextWithZallerexStyle
import io.reactivex.functions.Consumer

internal class RidingTimerSubscriber(private val ui: HomeUnlockingStatusBinding,
                                     private val layout: RidingLayoutLogic,
                                     private val riding: RidingState.Riding)
    : Consumer<Long> {
    override fun accept(value: Long?) {
        onTick(value!!)
    }

    fun onTick(duration: Long) {
        val orderId = riding.orderId
        //显示骑车超长提示
        layout.maybeShowLongRideDialog(orderId, duration, riding.cost)

        // Ticks while not resumed still run the alert check but leave the meter as it is until the
        // next resumed tick rewrites it.
        val isResumed = layout.lifecycleProvider.lifecycleStage.getValue() is LifecycleStage.ResumeStage
        if (isResumed)
            ui.sectionTwo?.meter?.setTextWithZallerexStyle(formatHoursMinutesSeconds(duration))
    }
}
