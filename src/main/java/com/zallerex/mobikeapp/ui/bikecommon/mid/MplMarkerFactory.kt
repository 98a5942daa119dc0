/*
 * Builds markers for MplInfo items: a 36 dp park icon with a padding of 2 and a marker offset of
 * minus 8 dp. If geoJson is non-empty, the area is drawn as a polygon in both selection states.
 * Only when geoJson is empty and the item is selected does getMarkerLevel return its radius. The
 * class and its radius, shape and icon methods are open, so subclasses can replace any of them.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

open class MplMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    companion object {
        /**
         * Held in the companion object, so the size is computed once from the density when the
         * class is first used and shared by all instances.
         */
        private val iconSize = (getDensity() * 36 + 0.5f).toInt()
    }

    private val iconWidth = iconSize

    private val iconHeight = iconSize

    private val halfIconSize = iconSize / 2

    override fun getScale() = 1.3f

    /**
     * This is negative: density 2 gives -(16.5).toInt(), which is -16.
     */
    private val yOffset = -(getDensity() * 8 + 0.5f).toInt()

    override fun getExtraLayer(data: NearbyItem, isSelected: Boolean): RouteOverlay? {
        return createMplShape(data as MplInfo, isSelected)
    }

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createMplIcon(data as MplInfo, isSelected)
    }

    override fun getMarkerLevel(data: NearbyItem, isSelected: Boolean): Int? {
        return getRadius(data as MplInfo, isSelected)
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

    override fun getPadding(): Int {
        return 2
    }

    override fun getMarkerOffset(): Int {
        return yOffset
    }

    open fun getRadius(data: MplInfo, isSelected: Boolean): Int? {
        // This is the complement of createMplShape's check, so a selected item gets either a
        // polygon or a radius, never both.
        return if (data.geoJson.isEmpty() && isSelected) data.radius else null
    }

    open fun createMplShape(data: MplInfo, isSelected: Boolean): RouteOverlay? {
        return if (data.geoJson.isEmpty()) null else RouteOverlay(data, data.geoJson,
                getStrokeColor(isSelected),
                1,
                getFillColor(isSelected))
    }

    open fun createMplIcon(data: MplInfo, isSelected: Boolean): BitmapRequestData {
        // The item's own icon is used only when titles are enabled globally and the item has one;
        // otherwise an empty string is passed.
        return if (NearbyMarkerBuilder.isTitleEnabled && data.icon != null) {
            createTitleIcon(data.icon, R.drawable.park)
        } else {
            createTitleIcon("", R.drawable.park)
        }
    }
}
