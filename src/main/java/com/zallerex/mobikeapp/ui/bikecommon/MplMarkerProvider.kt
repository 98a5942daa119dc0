/*
 * Supplies marker icons, sizes and geofence polygons for MplInfo items by overriding
 * MapItemFactory hooks. Each override casts the NearbyItem to MplInfo, so any other item type
 * throws ClassCastException, and then delegates to a public helper. An item with empty geoJson
 * yields its radius from createMarkerIcon and no polygon. Otherwise it yields a null radius and a
 * polygon whose colours depend on isFirstOrSelected. Markers are square with a centred offset,
 * scaled 1.3 and shifted 8 dp up.
 */
package com.zallerex.mobikeapp.ui.bikecommon

import com.zallerex.android.app.PicassoProvider
import com.zallerex.android.getDensity
import com.zallerex.infrastructure.map.PolygonOption2
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.R
import com.zallerex.mobikeapp.ui.mapcommon.MapItemFactory
import com.squareup.picasso.RequestCreator

open class MplMarkerProvider(imageProvider: PicassoProvider) : MapItemFactory(imageProvider) {

    /**
     * markerSize is computed once per class load: density 2.0 gives 72.5, which truncates to 72,
     * so the offset is 36.
     */
    private val markerWidth = markerSize
    private val markerHeight = markerSize
    private val markerOffset = markerSize / 2
    private val markerScale = 1.3f
    /**
     * Negative value, so markers shift up: density 3.0 gives -(24.5).toInt(), which is -24.
     */
    private val markerYOffset = -(getDensity() * 8 + 0.5F).toInt()


    override fun createRequestCreator(data: NearbyItem, isFirstOrSelected: Boolean): RequestCreator {
        data as MplInfo
        return createIconRequest(data, isFirstOrSelected)
    }

    override fun createMarkerIcon(data: NearbyItem, isFirstOrSelected: Boolean): Int? {
        data as MplInfo
        return getRadius(data, isFirstOrSelected)
    }

    override fun createGeoFenceItem(data: NearbyItem, isFirstOrSelected: Boolean): PolygonOption2? {
        data as MplInfo
        return buildGeoFence(data, isFirstOrSelected)

    }

    override fun getMarkerWidth(): Int {
        return markerWidth
    }

    override fun getMarkerHeight(): Int {
        return markerHeight
    }

    override fun getMarkerOffset(): Int {
        return markerOffset
    }

    override fun getMarkerScale(): Float {
        return markerScale
    }

    override fun getMarkerYOffset(): Int {
        return markerYOffset
    }

    /**
     * Returns a radius only when geoJson is empty, which is exactly the case where buildGeoFence
     * returns null.
     */
    fun getRadius(data: MplInfo, isFirstOrSelected: Boolean): Int? {
        return if (data.geoJson.isEmpty()) {
            data.radius
        } else {
            null
        }
    }

    /**
     * Border and fill colours come from the base class and vary with isFirstOrSelected.
     */
    fun buildGeoFence(data: MplInfo, isFirstOrSelected: Boolean): PolygonOption2? {
        return if (data.geoJson.isEmpty()) {
            null
        } else {
            PolygonOption2(data.geoJson, borderColor(isFirstOrSelected), fillColor(isFirstOrSelected))
        }
    }

    /**
     * Loads the remote icon only when remote icons are switched on and the item has one; otherwise
     * it loads the bundled park drawable.
     */
    fun createIconRequest(data: MplInfo, isFirstOrSelected: Boolean): RequestCreator {
        return if (MapItemFactory.isRemoteIconEnabled() && data.icon != null) {
            imageProvider.picasso.load(data.icon).asBitmap()
        } else {
            imageProvider.picasso.load(R.drawable.park).asBitmap()
        }
    }

    companion object {
        private val markerSize = (getDensity() * 36 + 0.5F).toInt()
    }
}
