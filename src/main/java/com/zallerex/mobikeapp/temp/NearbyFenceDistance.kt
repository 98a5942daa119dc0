/*
 * Measures the distance from a location to a nearby item's own point, but only when the location
 * is inside that item's zone. MplInfo uses a radius circle when it has no geoJson and a polygon
 * otherwise, RedPacketAreaInfo always uses a circle, and SpockFenceInfo always uses a polygon.
 */
package com.zallerex.mobikeapp.temp

import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.map.PolygonUtils
import com.zallerex.mobikeapp.data.MplInfo
import com.zallerex.mobikeapp.data.NearbyItem
import com.zallerex.mobikeapp.data.RedPacketAreaInfo
import com.zallerex.mobikeapp.data.SpockFenceInfo

/**
 * Distance from a location to a nearby item, counted only when the location lies inside that
 * item's fence; any other case yields the sentinel Double.MAX_VALUE.
 */
object NearbyFenceDistance {

    private val halfLimit: Double = Double.MAX_VALUE / 2

    @JvmStatic
    fun getHalfLimit(): Double {
        return halfLimit
    }

    @JvmStatic
    fun distanceWithinFence(any: NearbyItem, location: Location): Double {
        val distance: Double
        if (any is MplInfo) {
            val mplInfo = any
            // A zero prizeType rules the item out wherever the location is.
            if (mplInfo.prizeType != 0) {
                distance = any.location.distance(location)

                if (mplInfo.geoJson.isEmpty()) {
                    // The comparison is strict: with radius 100, a distance of exactly 100 yields
                    // MAX_VALUE.
                    return if (distance < mplInfo.radius) distance else Double.MAX_VALUE
                } else {
                    // Inside the polygon, the returned value is still the distance to the item's
                    // point, not to the polygon edge.
                    return if (!PolygonUtils.isPointInPolygon(mplInfo.geoJson, location)) Double.MAX_VALUE
                    else distance
                }
            } else {
                return Double.MAX_VALUE
            }
        } else if (any is RedPacketAreaInfo) {
            distance = any.location.distance(location)
            return if (distance < any.radius) distance else Double.MAX_VALUE
        } else if (any is SpockFenceInfo) {
            distance = any.location.distance(location)
            return if (PolygonUtils.isPointInPolygon(any.geoJson, location)) distance else Double.MAX_VALUE
        }
        // Any other NearbyItem type counts as outside.
        return Double.MAX_VALUE
    }
}
