/*
 * Supplies map drawing for fence items. The NearbyItem overrides cast to Fence and forward to the
 * open typed methods. Those methods build a polygon overlay from the fence points, load a fixed
 * marker image and stamp the amount on it. Marker sizes come from density-scaled fields, and the
 * colours switch on the selected flag.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.map.PolygonOption2
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.Fence
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.BitmapTransformation
import com.squareup.picasso.RequestCreator

class FenceRenderer(imageProvider: PicassoProvider) : MapItemFactory(imageProvider) {

    /**
     * The cast throws ClassCastException if any item other than a Fence is routed here; the same
     * holds for the other two item overrides.
     */
    override fun loadImage(data: NearbyItem, selected: Boolean): RequestCreator {
        return loadIcon(data as Fence, selected)
    }

    override fun createTransformation(data: NearbyItem, selected: Boolean): BitmapTransformation {
        return createTransformation(data as Fence, selected)
    }

    override fun getOverlay(data: NearbyItem, selected: Boolean): PolygonOption2? {
        return createOverlay(data as Fence, selected)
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

    override fun getFillColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#20478eff" else "#281081ff")
    }

    override fun getStrokeColor(selected: Boolean): Int {
        return Color.parseColor(if (selected) "#478eff" else "#4d1081ff")
    }

    /**
     * Converts dp to pixels, rounding by adding 0.5 before truncation; at density 3, 55 * 3 + 0.5
     * = 165.5 becomes 165 pixels.
     */
    private val markerWidth = (55 * getDensity() + 0.5f).toInt()

    private val markerHeight = (55 * getDensity() + 0.5f).toInt()

    private val anchorOffset = (32 * getDensity() + 0.5f).toInt()

    private val scale = 1f

    /**
     * Stroke and fill are looked up through getStrokeColor and getFillColor, so the polygon
     * follows the same selected and unselected colours as those overrides.
     */
    open fun createOverlay(data: Fence, selected: Boolean): PolygonOption2? {
        return PolygonOption2(
            points = data.polygon,
            strokeColor = getStrokeColor(selected),
            fillColor = getFillColor(selected)
        )
    }

    open fun loadIcon(data: Fence, selected: Boolean): RequestCreator {
        return imageProvider.picasso.load(R.drawable.home_marker_red_packet_mode_area).asBitmap()!!
    }

    /**
     * Reuses the red-packet-mode text stamp, so fence markers show their amount exactly as grid
     * markers do.
     */
    open fun createTransformation(data: Fence, selected: Boolean): BitmapTransformation {
        return RedPacketModeRenderer.RedPacketModeTextTransform(data.amount)
    }

}
