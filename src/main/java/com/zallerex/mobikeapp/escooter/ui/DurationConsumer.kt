/*
 * Shows each elapsed-time tick from the riding ticker in two duration views, formatted as hours,
 * minutes and seconds. Ticks that arrive while the panel's lifecycle stage is missing or inactive
 * are dropped.
 */
package com.zallerex.mobikeapp.escooter.ui

import com.zallerex.android.app.LifecycleStage
import com.zallerex.android.formatHoursMinutesSeconds
import com.zallerex.mobikeapp.data.EScooterRidingState
import com.zallerex.mobikeapp.databinding.EbikeUnlockingAndRidingBinding
import com.zallerex.mobikeapp.ui.setTextWithNumbersInDinMedium
import io.reactivex.functions.Consumer

internal class DurationConsumer(private val ui: EbikeUnlockingAndRidingBinding, private val panel: EScooterUnlockPanel, private val riding: EScooterRidingState.Riding) : Consumer<Long> {
    override fun accept(dur: Long) {
        updateDuration(dur)
    }

    fun updateDuration(dur: Long) {
        // A null stage counts as inactive, so late ticks never write to views after the host stops
        // being active.
        val stage = panel.lifecycleProvider.lifecycleStage.current() as LifecycleStage?
        if (stage == null || !stage.isActive) return
        // The second section's meter is optional in the binding and is updated only if present.
        // The collapsed-panel duration view is written on every tick that passes the guard.
        ui.layoutSection2?.meter?.let {
            it.setTextWithNumbersInDinMedium(formatHoursMinutesSeconds(dur))
        }
        panel.ui.tvEbikeDuration.setTextWithNumbersInDinMedium(formatHoursMinutesSeconds(dur))
    }
}
