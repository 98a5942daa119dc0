/*
 * Draws target parking points with the park icon and, when the item has geoJson, an outline shape.
 * The NearbyMarkerBuilder base calls createIcon and getExtraLayer per item, each casting it to
 * TargetParkingPointInfo. The size getters report a 36dp square inset by half its size.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.TargetParkingPointInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class TargetParkingPointMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {
    /**
     * At density 3.0, 36dp gives 108.5, which truncates to 108 pixels, so the inset is 54.
     */
    private val iconSize = (getDensity() * 36.0f + 0.5f).toInt()
    private val iconWidth = iconSize
    private val iconHeight = iconSize
    private val iconOffset = iconSize / 2
    private val scale = 1.3f

    override fun getExtraLayer(item: NearbyItem, selected: Boolean): RouteOverlay? {
        val data = item as TargetParkingPointInfo
        return buildShape(data, selected)
    }

    override fun createIcon(item: NearbyItem, selected: Boolean): BitmapRequestData {
        val data = item as TargetParkingPointInfo
        return buildIcon(data, selected)
    }

    override fun getItemWidth(): Int {
        return iconWidth
    }

    override fun getItemHeight(): Int {
        return iconHeight
    }

    override fun getInset(): Int {
        return iconOffset
    }

    override fun getScale(): Float {
        return scale
    }

    fun buildIcon(data: TargetParkingPointInfo, selected: Boolean): BitmapRequestData {
        return createTitleIcon("", R.drawable.park)
    }

    /**
     * No overlay is made when geoJson is empty. Otherwise the stroke and fill colours come from
     * the base builder's getStrokeColor and getFillColor for the selected state, with a fixed
     * stroke width of 1 that is not scaled by density.
     */
    fun buildShape(data: TargetParkingPointInfo, selected: Boolean): RouteOverlay? {
        if (data.geoJson.isEmpty()) {
            return null
        }
        return RouteOverlay(data, data.geoJson, getStrokeColor(selected), 1, getFillColor(selected))
    }
}
