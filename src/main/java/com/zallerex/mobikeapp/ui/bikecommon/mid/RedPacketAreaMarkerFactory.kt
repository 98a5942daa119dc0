/*
 * Builds markers for RedPacketAreaInfo items. The icon is 56 dp wide, 48 dp high, with a 28 dp
 * inset and a marker offset of minus 6 dp. getMarkerLevel returns the item's radius whether or not
 * the item is selected. The methods that supply the radius and the icon are open for subclasses.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

open class RedPacketAreaMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    private val iconSize = (getDensity() * 56 + 0.5f).toInt()

    private val smallIconSize = (getDensity() * 48 + 0.5f).toInt()

    /**
     * 28 dp is half of the 56 dp width. For example, density 2 gives a width of 112 and an inset
     * of 56.
     */
    private val iconInset = (getDensity() * 28 + 0.5f).toInt()

    override fun getScale(): Float = 1.0f

    private val yOffset = -(getDensity() * 6 + 0.5f).toInt()

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createMarker(data as RedPacketAreaInfo, isSelected)
    }

    override fun getMarkerLevel(data: NearbyItem, isSelected: Boolean): Int? {
        return getRadius(data as RedPacketAreaInfo, isSelected)
    }

    override fun getItemWidth(): Int {
        return iconSize
    }

    override fun getItemHeight(): Int {
        return smallIconSize
    }

    override fun getInset(): Int {
        return iconInset
    }

    override fun getMarkerOffset(): Int {
        return yOffset
    }

    open fun getRadius(data: RedPacketAreaInfo, isSelected: Boolean): Int? {
        return data.radius
    }

    open fun createMarker(data: RedPacketAreaInfo, isSelected: Boolean): BitmapRequestData {
        // Only type 1 has an icon. Any other type falls through to the IllegalStateException, so
        // callers must pass only type-1 items or catch it.
        when (data.type) {
            1 -> {
                return createTitleIcon("", R.drawable.home_marker_cion_award_icon)
            }
        }
        throw IllegalStateException("Not supported")
    }
}
