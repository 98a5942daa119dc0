/*
 * Supplies fixed marker geometry and images for parking area items on the map by overriding the
 * size, inset, scale and offset getters and the icon and extra layer builders of
 * NearbyMarkerBuilder. Every parking item gets the same icon whether selected or not; selection
 * shows only through the colors of the area overlay built from the item's geoJson.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.BikeParkingInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class ParkingAreaMarkerProvider(imageProvider: PicassoProvider) : NearbyMarkerBuilder<BikeParkingInfo>(imageProvider) {

    private val widthPx = (56 * getDensity() + 0.5f).toInt()
    private val heightPx = (56 * getDensity() + 0.5f).toInt()
    private val labelOffset = (28 * getDensity() + 0.5f).toInt()
    private val scale: Float = 1.3f
    /**
     * Rounded to whole pixels before negating, so at density 3 this is -(24 + 0.5).toInt() = -24.
     */
    private val yOffset = -(8 * getDensity() + 0.5f).toInt()

    override fun getItemWidth(): Int {
        return widthPx
    }

    override fun getItemHeight(): Int {
        return heightPx
    }

    override fun getInset(): Int {
        return labelOffset
    }

    override fun getScale(): Float {
        return scale
    }

    override fun getMarkerOffset(): Int {
        return yOffset
    }

    override fun getExtraLayer(data: BikeParkingInfo, selected: Boolean): RouteOverlay {
        return if (selected) {
            // Both states use the same geoJson; the second color repeats the first one's RGB at
            // 0x33 alpha, and selected uses a deeper blue pair than unselected.
            RouteOverlay(data, data.geoJson, Color.parseColor("#0086FF"), 2, Color.parseColor("#330086FF"))
        } else {
            RouteOverlay(data, data.geoJson, Color.parseColor("#9BC2FF"), 2, Color.parseColor("#339BC2FF"))
        }
    }

    override fun createIcon(data: BikeParkingInfo, selected: Boolean): BitmapRequestData {
        return createTitleIcon("",
                R.drawable.home_mpl_marker_default
        )
    }

}
