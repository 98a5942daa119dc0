/*
 * Blends two map points coordinate by coordinate.
 */
package com.zallerex.mobikeapp.car.utils

import com.baidu.middleware.map.LatLng

/**
 * A point on the straight line between two map points: fraction 0 gives the first, 1 the second.
 */
class LatLngInterpolator {

    fun interpolate(fraction: Float, a: LatLng, b: LatLng): LatLng {
        // For example, 0.5 between (30, 120) and (32, 122) gives (31, 121); fractions outside 0 to
        // 1 go past either end.
        return LatLng(a.latitude + (b.latitude - a.latitude) * fraction,
                a.longitude + (b.longitude - a.longitude) * fraction)
    }
}
