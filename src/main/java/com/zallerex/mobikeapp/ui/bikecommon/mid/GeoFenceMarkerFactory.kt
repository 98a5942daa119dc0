/*
 * Builds map markers for fence items: a fixed icon, a polygon overlay from the fence's geoJson,
 * and a title only when selected. Each NearbyMarkerBuilder override casts the item to FenceInfo
 * and delegates to a public create method, so only FenceInfo items may be passed in. The icon size
 * and inset are computed once from screen density when the factory is built.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.android.getAppResources
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class GeoFenceMarkerFactory(imageProvider: PicassoProvider) : NearbyMarkerBuilder<NearbyItem>(imageProvider) {

    /**
     * Width and height are both 52 dp, rounded to the nearest pixel.
     */
    private val iconWidth = (getDensity() * 52 + 0.5f).toInt()

    /**
     * Example: at density 2.75, 52 × 2.75 + 0.5 = 143.5, which truncates to 143 px.
     */
    private val iconHeight = (getDensity() * 52 + 0.5f).toInt()

    /**
     * Half the icon size: at density 3, 26 × 3 + 0.5 = 78.5, which truncates to 78 px.
     */
    private val iconInset = (getDensity() * 26 + 0.5f).toInt()

    /**
     * Marker drawn at 1.3 times its size.
     */
    override fun getScale() = 1.3f

    override fun getExtraLayer(data: NearbyItem, isSelected: Boolean): RouteOverlay? {
        // The cast throws ClassCastException if the item is not a FenceInfo.
        return createFenceShape(data as FenceInfo, isSelected)
    }

    override fun createIcon(data: NearbyItem, isSelected: Boolean): BitmapRequestData {
        // Like getExtraLayer, this cast throws ClassCastException for an item that is not a
        // FenceInfo.
        return createFenceIcon(data as FenceInfo, isSelected)
    }

    override fun getTitleConfig(data: NearbyItem, isSelected: Boolean): TitleConfig? {
        return createFenceLabel(data as FenceInfo, isSelected)
    }

    override fun getItemWidth() = iconWidth

    override fun getItemHeight() = iconHeight

    override fun getInset() = iconInset

    /**
     * With no geoJson there is no outline to draw, so no overlay is returned.
     */
    fun createFenceShape(data: FenceInfo, isSelected: Boolean): RouteOverlay? {
        if (data.geoJson.isEmpty()) {
            return null
        } else {
            // Selected fences use more opaque stroke and fill alpha than unselected ones.
            if (isSelected) {
                // The two branches differ only in the alpha byte, the leading pair of each
                // #AARRGGBB string: ff against cc for the grey color, and 59 against 40 for the
                // dark one.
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

    /**
     * The same local drawable is used whatever the fence or selection state.
     */
    fun createFenceIcon(data: FenceInfo, isSelected: Boolean): BitmapRequestData {
        // Passes an empty title with the local drawable; neither data nor isSelected is read.
        return createTitleIcon("", R.drawable.fence_marker)
    }

    fun createFenceLabel(data: FenceInfo, isSelected: Boolean): TitleConfig? {
        // Only a selected fence gets a title; the !! throws if the resource string is null.
        if (isSelected) {
            // Every selected fence gets this same title string.
            return TitleConfig(getAppResources().getString(R.string.zallerex_geo_fencing_card_title)!!)
        }
        return null
    }
}
