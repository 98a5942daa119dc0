/*
 * Draws fence layers whose style depends on the businessLayer code. The overrides cast each
 * NearbyItem to SpockFenceInfo, and the typed methods choose a polygon, an icon and an optional
 * label for each layer. Layers 17, 18 and 19 get overlays, 17 and 18 get their own icons, and only
 * 17 gets a label. Unknown codes fall back to no overlay, a transparent icon and the base label.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.map.PolygonOption2
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.SpockFenceInfo
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.zallerex.mobikeapp.ui.mapcommon.MarkerInfo
import com.zallerex.android.getAppResources
import com.squareup.picasso.RequestCreator

class SpockFenceRenderer(imageProvider: PicassoProvider) : MapItemFactory(imageProvider) {

    override fun loadImage(data: NearbyItem, selected: Boolean): RequestCreator {
        return loadIcon(data as SpockFenceInfo, selected)
    }

    override fun getOverlay(data: NearbyItem, selected: Boolean): PolygonOption2? {
        return createOverlay(data as SpockFenceInfo, selected)
    }

    override fun createLabel(data: NearbyItem, selected: Boolean): MarkerInfo? {
        return createLabel(data as SpockFenceInfo, selected)
    }

    override fun getMarkerWidth(): Int {
        return markerWidth
    }

    override fun getMarkerHeight(): Int {
        return markerHeight
    }

    override fun getAnchorOffset(): Int {
        return anchorOffset
    }

    override fun getScale(): Float {
        return scale
    }

    override fun getOffsetY(): Int {
        return offsetY
    }

    /**
     * At density 3 this is 56 * 3 + 0.5 = 168.5, truncated to 168 pixels; the anchor offset below
     * is exactly half of that dp size.
     */
    private val markerWidth = (56 * getDensity() + 0.5f).toInt()

    private val markerHeight = (56 * getDensity() + 0.5f).toInt()

    private val anchorOffset = (28 * getDensity() + 0.5f).toInt()

    /**
     * Unlike the other renderers shown, this one draws its markers at 1.3 times their size.
     */
    private val scale = 1.3f

    private val offsetY = -(8 * getDensity() + 0.5f).toInt()

    /**
     * Any code other than the three listed yields null, so no polygon is drawn for it.
     */
    open fun createOverlay(data: SpockFenceInfo, selected: Boolean): PolygonOption2? {
        return when(data.businessLayer) {
            // 禁止入停围栏：灰色线 + 半透明填充色
            "17" -> PolygonOption2(
                points = data.geoJson,
                strokeColor = Color.parseColor("#BDBEC0"),
                fillColor = Color.parseColor("#1e191d21"),
                strokeWidth = 2.5f
            )
            // MPL围栏：蓝色线 + 半透明填充色，选中时填充更深
            "18" -> PolygonOption2(
                points = data.geoJson,
                strokeColor = if (selected) Color.parseColor("#A3006EFF") else Color.parseColor("#A3006EFF"),
                fillColor = if (selected) Color.parseColor("#4D006EFF") else Color.parseColor("#14006EFF"),
                strokeWidth = 1.4f
            )
            // 蓝色线，无填充，strokeWidth=3
            "19" -> PolygonOption2(
                points = data.geoJson,
                strokeColor = Color.parseColor("#853FC0FF"),
                fillColor = Color.TRANSPARENT,
                strokeWidth = 3f
            )
            else -> null
        }
    }

    /**
     * Layer 19 has an overlay but lands in the else branch here, so it shows only the transparent
     * placeholder icon.
     */
    open fun loadIcon(data: SpockFenceInfo, selected: Boolean): RequestCreator {
        return when(data.businessLayer) {
            // MPL
            "18" -> imageProvider.picasso.load(R.drawable.home_mpl_marker_default).asBitmap()
            // 禁止入停
            "17" -> imageProvider.picasso.load(R.drawable.fence_marker).asBitmap()
            else -> imageProvider.picasso.load(R.drawable.transparent).asBitmap()
        }
    }

    /**
     * Only layer 17 gets the forbidden-parking string resource as its title; every other layer
     * defers to the MapItemFactory label.
     */
    open fun createLabel(data: SpockFenceInfo, selected: Boolean): MarkerInfo? {
        return when (data.businessLayer) {
            // 禁止入停
            "17" -> {
                val title = getAppResources().getString(R.string.zallerex_ebike_into_forbid_parking)!!
                MarkerInfo(title)
            }

            else -> super.createLabel(data, selected)
        }
    }

}
