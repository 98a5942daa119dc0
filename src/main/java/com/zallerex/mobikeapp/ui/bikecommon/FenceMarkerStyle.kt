/*
 * Supplies the map look of geo fences to MapItemFactory: the same fence icon for every fence, a
 * polygon from the fence's GeoJSON and, only when selected, a titled card. Marker pixel sizes are
 * computed once from the display density when the style is created.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.density
import com.zallerex.android.resources
import com.zallerex.infrastructure.map.PolygonOption2
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.FenceInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.mobikeapp.ui.mapcommon.MarkerInfo
import com.squareup.picasso.RequestCreator

class FenceMarkerStyle(provider: PicassoProvider) : MapItemFactory(provider) {
    private val size = 52f
    private val scale = 1.3f

    /**
     * Converts dp to the nearest whole pixel, e.g. 52 × 2.0 + 0.5 = 104.5, truncated to 104 px;
     * width and height always come out equal.
     */
    private val width = (density * size + 0.5f).toInt()
    private val height = (density * size + 0.5f).toInt()
    /**
     * Half the marker size, so at density 2.0 it gives 26 × 2 + 0.5 = 52.5, truncated to 52 px.
     */
    private val offset = (density * (size / 2) + 0.5f).toInt()

    override fun markerOffset(): Int {
        return offset
    }

    override fun markerHeight(): Int {
        return height
    }

    override fun markerWidth(): Int {
        return width
    }

    override fun selectedScale(): Float {
        return scale
    }

    /**
     * Each of these overrides casts the item to FenceInfo, so passing any other NearbyItem throws
     * ClassCastException.
     */
    override fun markerIcon(data: NearbyItem, selected: Boolean): RequestCreator {
        return buildFenceMarkerIcon(data as FenceInfo, selected)
    }

    override fun markerShape(data: NearbyItem, selected: Boolean): PolygonOption2? {
        return buildFenceShape(data as FenceInfo, selected)
    }

    override fun markerCard(data: NearbyItem, selected: Boolean): MarkerInfo? {
        return buildFenceCard(data as FenceInfo, selected)
    }

    fun buildFenceShape(data: FenceInfo, selected: Boolean): PolygonOption2? {
        // Built from the fence's geoJson alone; the selected flag does not change the shape.
        return PolygonOption2(data.geoJson, 0x40000000, 0x12000000)
    }

    fun buildFenceCard(data: FenceInfo, selected: Boolean): MarkerInfo? {
        // The card title is a fixed string resource and takes nothing from the fence data.
        return if (selected) {
            val title = resources.getString(R.string.zallerex_geo_fencing_card_title)!!
            MarkerInfo(title)
        } else {
            null
        }
    }

    fun buildFenceMarkerIcon(data: FenceInfo, selected: Boolean): RequestCreator {
        return imageProvider.picasso.load(R.drawable.fence_marker)
                .asBitmap()
    }
}
