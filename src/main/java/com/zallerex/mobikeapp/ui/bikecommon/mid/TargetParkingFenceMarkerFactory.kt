/*
 * Draws target parking fences as a grey outline with a translucent dark fill, and gives them an
 * invisible icon. The NearbyMarkerBuilder base asks for the extra layer and the icon per item, and
 * each override casts the item to TargetParkingFenceInfo. The marker is a 48dp square inset by
 * half its size.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.TargetParkingFenceInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class TargetParkingFenceMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {
    private val iconSize = (getDensity() * 48.0f + 0.5f).toInt()
    private val iconWidth = iconSize
    private val iconHeight = iconSize
    /**
     * At density 2.0, 48dp gives 96 pixels (96.5 truncated), so the inset is 48.
     */
    private val iconOffset = iconSize / 2
    private val scale = 1.3f

    override fun getExtraLayer(item: NearbyItem, selected: Boolean): RouteOverlay? {
        val data = item as TargetParkingFenceInfo
        return buildFenceShape(data, selected)
    }

    override fun createIcon(item: NearbyItem, selected: Boolean): BitmapRequestData {
        val data = item as TargetParkingFenceInfo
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

    /**
     * Always the transparent drawable with an empty url, whatever the selection, so only the fence
     * shape shows.
     */
    fun buildIcon(data: TargetParkingFenceInfo, selected: Boolean): BitmapRequestData {
        return createTitleIcon("", R.drawable.transparent)
    }

    /**
     * Returns null when geoJson is empty. selected is not read, so the shape looks the same in
     * both states. The stroke width of 2 is used as given and is not scaled by density.
     */
    fun buildFenceShape(data: TargetParkingFenceInfo, selected: Boolean): RouteOverlay? {
        if (data.geoJson.isEmpty()) {
            return null
        }
        val geoJson = data.geoJson
        val strokeWidth = 2
        val strokeColor = Color.parseColor("#cc757575")
        return RouteOverlay(data, geoJson, strokeColor, strokeWidth, Color.parseColor("#40212121"))
    }
}
