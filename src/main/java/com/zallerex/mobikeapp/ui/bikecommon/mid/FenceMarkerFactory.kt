/*
 * Builds map markers for Fence items. Each fence gets the same area icon with its amount drawn
 * over it by RedPacketMarkerFactory.RedPacketTransform, plus a polygon overlay whose colours
 * depend on selection. Every override casts its NearbyItem to Fence, so passing any other item
 * type throws ClassCastException. Sizes are given in dp and rounded to the nearest pixel.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.density
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.Fence
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder
import com.squareup.picasso.BitmapTransformation

class FenceMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    /**
     * At density 1.5, 55 * 1.5 + 0.5 = 83.0 gives 83 px; 32 * 1.5 + 0.5 = 48.5 truncates to 48 px
     * for the inset.
     */
    private val iconWidth = (55 * density + 0.5f).toInt()
    private val iconHeight = (55 * density + 0.5f).toInt()
    private val iconInset = (32 * density + 0.5f).toInt()

    override fun getScale(): Float = 1f

    override fun getTransformation(source: NearbyItem, isSelected: Boolean): BitmapTransformation {
        return createFenceTransform(source as Fence, isSelected)
    }

    override fun createIcon(source: NearbyItem, isSelected: Boolean): BitmapRequestData {
        return createFenceIcon(source as Fence, isSelected)
    }

    override fun getExtraLayer(source: NearbyItem, isSelected: Boolean): RouteOverlay? {
        return createFenceMarker(source as Fence, isSelected)
    }

    override fun getItemWidth(): Int = iconWidth

    override fun getItemHeight(): Int = iconHeight

    override fun getInset(): Int = iconInset

    override
    /**
     * Selected and unselected fences use different fill colours, and the same pair is used for
     * grids.
     */
    fun getFillColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#20478eff" else "#281081ff")
    }

    override fun getStrokeColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#478eff" else "#4d1081ff")
    }

    fun createFenceMarker(data: Fence, selected: Boolean) : RouteOverlay{
        // The overlay carries the fence itself as data, its polygon as the shape, and stroke and
        // fill colours chosen by the selected flag.
        return RouteOverlay(data, data.polygon, getStrokeColor(selected), 1, getFillColor(selected))
    }

    fun createFenceIcon(data: Fence, selected: Boolean): BitmapRequestData {
        // Every fence gets the same drawable, whatever its data or selection.
        return createTitleIcon("", R.drawable.home_marker_red_packet_mode_area)
    }

    fun createFenceTransform(data: Fence, selected: Boolean): BitmapTransformation {
        // Only the amount is used, so two fences with the same amount get transforms with the same
        // key.
        return RedPacketMarkerFactory.RedPacketTransform(data.amount)
    }
}
