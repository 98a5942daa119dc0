/*
 * Supplies the default track-location marker when the object is invoked as a function. Each call
 * builds a fresh ic_track_location bitmap request sized 40 dp square.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.glide.SizeTransform
import com.zallerex.infrastructure.map.mid.MarkerBitmapData
import com.zallerex.mobikeapp.R

object DefaultMarkerFactory : () -> MarkerBitmapData {

    override fun invoke(): MarkerBitmapData {
        return createDefaultMarker()
    }

    fun createDefaultMarker(): MarkerBitmapData {
        // Converts 40 dp to pixels, rounded to the nearest pixel; for example, density 3 gives
        // 120.
        val size = (getDensity() * 40 + 0.5f).toInt()

        return MarkerBitmapData(BitmapRequestData("", R.drawable.ic_track_location,
                listOf(SizeTransform(size, size))),
                0.5f, 0.5f, true, top = true)
    }
}
