/*
 * Builds map markers for LimitedFenceInfo items through NearbyMarkerBuilder's hooks. Each item
 * gets the fence_marker drawable as a 48 dp square icon inset by half its size. Items that carry
 * geoJson also get an outline layer. The base class passes NearbyItem, which is cast to
 * LimitedFenceInfo in createIcon and getExtraLayer, so any other item type throws
 * ClassCastException.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.LimitedFenceInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class LimitedFenceMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    /**
     * 48 dp in pixels, rounded; for example, density 2 gives 96, so the width and height are 96
     * and the inset is 48.
     */
    private val iconSize = (getDensity() * 48 + 0.5f).toInt()

    private val iconWidth = iconSize

    private val iconHeight = iconSize

    private val halfIconSize = iconSize / 2

    override fun getScale() = 1.3f

    override fun getExtraLayer(data: NearbyItem, isSelected: Boolean): RouteOverlay? {
        return createFenceShape(data as LimitedFenceInfo, isSelected)
    }

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createFenceIcon(data as LimitedFenceInfo, isSelected)
    }

    override fun getItemWidth(): Int {
        return iconWidth
    }

    override fun getItemHeight(): Int {
        return iconHeight
    }

    override fun getInset(): Int {
        return halfIconSize
    }

    /**
     * The same untitled icon is returned whatever the item or its selection state.
     */
    fun createFenceIcon(data: LimitedFenceInfo, isSelected: Boolean): BitmapRequestData {
        return createTitleIcon("", R.drawable.fence_marker)
    }

    fun createFenceShape(data: LimitedFenceInfo, isSelected: Boolean): RouteOverlay? {
        // An item without geoJson gets no shape layer in either state.
        if (data.geoJson.isEmpty()) {
            return null
        } else {
            // Selected and unselected shapes use different stroke and fill colors but the same
            // stroke width of 2.
            if (isSelected) {
                return RouteOverlay(data,
                        data.geoJson,
                        Color.parseColor("#ff757575"),
                        2,
                        Color.parseColor("#59212121"));
            } else {
                return RouteOverlay(data,
                        data.geoJson,
                        Color.parseColor("#cc757575"),
                        2,
                        Color.parseColor("#40212121"));
            }
        }

    }
}
