/*
 * Builds markers for LimitedParkInfo items, each a 36 dp square icon created from the item's
 * iconURL and the park drawable. When selected, the park's area is shown in one of two ways. If
 * geoFencing is non-empty it is drawn as a polygon; if geoFencing is empty, getMarkerLevel returns
 * the item's radius. An unselected park gets neither. Every hook casts its NearbyItem to
 * LimitedParkInfo.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.LimitedParkInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class LimitedParkMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    /**
     * 36 dp in pixels, rounded; for example, density 3 gives 108, with an inset of 54.
     */
    private val iconSize = (getDensity() * 36 + 0.5f).toInt()

    private val iconWidth = iconSize

    private val iconHeight = iconSize

    private val halfIconSize = iconSize / 2

    override fun getScale() = 1.3f

    override fun getExtraLayer(data: NearbyItem, isSelected: Boolean): RouteOverlay? {
        return createParkShape(data as LimitedParkInfo, isSelected)
    }

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createParkIcon(data as LimitedParkInfo, isSelected)
    }

    override fun getMarkerLevel(data: NearbyItem, isSelected: Boolean): Int? {
        return createParkRadius(data as LimitedParkInfo, isSelected)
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

    fun createParkIcon(data: LimitedParkInfo, isSelected: Boolean): BitmapRequestData {
        return createTitleIcon(data.iconURL, R.drawable.park)
    }

    fun createParkShape(data: LimitedParkInfo, isSelected: Boolean): RouteOverlay? {
        // This check and the one in createParkRadius split on geoFencing being empty, so a
        // selected park gets exactly one of a shape or a radius.
        if (isSelected && !data.geoFencing.isEmpty()) {
            return RouteOverlay(data, data.geoFencing, getStrokeColor(isSelected), 1, getFillColor(isSelected));
        } else {
            return null
        }
    }

    fun createParkRadius(data: LimitedParkInfo, isSelected: Boolean): Int? {
        // Any radius value, including null, is returned only for a selected park without
        // geoFencing.
        return if (isSelected && data.geoFencing.isEmpty()) {
            data.radius
        } else {
            null
        }
    }

}
