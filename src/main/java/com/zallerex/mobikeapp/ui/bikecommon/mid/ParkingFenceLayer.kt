/*
 * Renders parking-fence items as map overlays for NearbyMarkerBuilder. Each item must be a
 * ParkingFenceInfo, or the casts throw. It gets a fence polygon, an optional outline polyline and
 * an untitled transparent icon, sized from a 52 dp square.
 */
package com.zallerex.mobikeapp.ui.bikecommon.mid

import android.graphics.Color
import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.glide.BitmapRequestData
import com.zallerex.infrastructure.map.mid.PolylineOverlay
import com.zallerex.infrastructure.map.mid.RouteOverlay
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.ParkingFenceInfo
import com.zallerex.mobikeapp.ui.mapcommon.NearbyMarkerBuilder

class ParkingFenceLayer(activity: PicassoProvider)
    : NearbyMarkerBuilder<NearbyItem>(activity) {

    /**
     * 52 dp converted to pixels; for example, density 3.0 gives 156.5, which toInt truncates to
     * 156.
     */
    private val size = (52 * getDensity() + 0.5f).toInt()

    /**
     * Serves as the item height (equal to the width), and anchorY serves as the inset at half the
     * width, e.g. 156 and 78 px at density 3.0.
     */
    private val anchorX = getItemWidth()

    private val anchorY = getItemWidth() / 2

    private val scale = 1.3f

    override fun getExtraLayer(data: NearbyItem, isUnavailable: Boolean): RouteOverlay
            = createPolygon(data as ParkingFenceInfo, isUnavailable)

    override fun createIcon(data: NearbyItem, isUnavailable: Boolean): BitmapRequestData
            = createIcon(data as ParkingFenceInfo, isUnavailable)

    override fun getExtraItem(data: NearbyItem, isUnavailable: Boolean): PolylineOverlay?
            = createLabel(data as ParkingFenceInfo, isUnavailable)

    override fun getItemWidth(): Int {
        return size
    }

    override fun getItemHeight(): Int {
        return anchorX
    }

    override fun getInset(): Int {
        return anchorY
    }

    override fun getScale(): Float {
        return scale
    }

    fun createPolygon(data: ParkingFenceInfo, isUnavailable: Boolean): RouteOverlay {
        val points = data.geoJson
        // Fence type 2 gets a fully transparent width-1 stroke, leaving the fill and the
        // createLabel outline. Other types get an opaque width-6 stroke. Both use the same
        // low-alpha fill.
        return if (data.fenceType != 2) RouteOverlay(data, points, Color.parseColor("#FF006EFF"), 6, Color.parseColor("#20006EFF"))
        else RouteOverlay(data, points, Color.parseColor("#00000000"), 1, Color.parseColor("#20006EFF"))

    }

    fun createLabel(data: ParkingFenceInfo, isUnavailable: Boolean): PolylineOverlay? {
        val points = data.geoJson
        // Only fence type 2 gets a polyline over the fence points, drawn at width 15 with empty
        // text; other types return null.
        return if (data.fenceType != 2) null
        else
            PolylineOverlay(
                    data,
                    points, Color.parseColor("#FF006EFF"), 15, "", 0, 0)
    }

    fun createIcon(data: ParkingFenceInfo, isUnavailable: Boolean): BitmapRequestData {
        // Every fence shares one untitled icon built from the transparent drawable.
        return createTitleIcon("", R.drawable.transparent)
    }
}
