package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.formatHoursMinutesSeconds
import com.zallerex.mobikeapp.data.RidingState
import com.zallerex.mobikeapp.databinding.HomeUnlockingAndRidingBinding
import com.zallerex.mobikeapp.ui.setTextWithMixedSizes
import io.reactivex.functions.Consumer

internal class RidingTimerSubscriber(private val ui: HomeUnlockingAndRidingBinding,
                                     private val layout: RidingLayoutLogic,
                                     private val riding: RidingState.Riding)
    : Consumer<Long> {
    /**
     * RxJava never emits null, so the non-null assertion only unwraps the platform type.
     */
    override fun accept(value: Long?) {
        onTick(value!!)
    }

    fun onTick(duration: Long) {
        val orderId = riding.orderId
        //显示骑车超长提示
        layout.maybeShowLongRideDialog(orderId, duration, riding.cost)

        // The label is refreshed only while the screen is resumed, but the long-ride check above
        // runs on every tick.
        val isResumed = (layout.lifecycleProvider.lifecycleStage.currentValue() as LifecycleStage?)?.isResumed() ?: false
        if (isResumed)
            ui.sectionTwo?.meter?.setTextWithMixedSizes(duration.formatHoursMinutesSeconds())
    }
}
