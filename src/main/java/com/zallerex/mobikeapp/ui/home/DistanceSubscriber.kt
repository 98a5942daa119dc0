/*
 * Writes each distance value from the stream it is subscribed to into the panel's third section,
 * setting the section label and a styled, formatted meter value.
 */
package com.zallerex.mobikeapp.ui.home

import com.zallerex.android.resources
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.databinding.HomeUnlockingStatusBinding
import com.zallerex.mobikeapp.ui.i18ncopy.formatDistance
import com.zallerex.mobikeapp.ui.setTextWithZallerexStyle
import io.reactivex.functions.Consumer
import kotlin.math.max

internal class DistanceSubscriber(private val ui: HomeUnlockingStatusBinding) : Consumer<Double> {
    override fun accept(value: Double?) {
        // RxJava 2 does not emit null items, so the assertion only unwraps the platform-typed
        // parameter.
        onDistance(value!!)
    }

    fun onDistance(distance: Double) {
        ui.sectionThree?.let {
            it.label.text = resources.getString(R.string.zallerex_distance)
            // The distance is truncated to an integer and raised to at least 1, e.g. 0.4 shows as
            // 1 and 12.7 as 12.
            it.meter.setTextWithZallerexStyle(formatDistance(max(1, distance.toInt())))
        }
    }
}
