/*
 * Decides whether a location falls inside a polygon of locations by treating latitude and
 * longitude as flat y and x.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

/**
 * Plane geometry on fence outlines (latitude as y, longitude as x), accurate enough at fence
 * scale.
 */
object PolygonUtils {

    /**
     * Whether point lies inside the polygon given by its corners, by ray casting; a polygon of
     * fewer than three corners contains nothing.
     */
    @JvmStatic
    fun isPointInPolygon(polygon: List<Location>, point: Location): Boolean {
        if (polygon.size < 3) return false
        var inside = false
        var j = polygon.size - 1
        for (i in polygon.indices) {
            val a = polygon[i]
            val b = polygon[j]
            // The edge must straddle the point's latitude (one end strictly above), which also
            // rules out flat edges and so any division by zero. Each such edge lying east of the
            // point flips inside, so an odd count means inside.
            if ((a.latitude > point.latitude) != (b.latitude > point.latitude) &&
                    point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude) / (b.latitude - a.latitude) + a.longitude) {
                inside = !inside
            }
            j = i
        }
        return inside
    }
}
