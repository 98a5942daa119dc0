/*
 * Undoes the WGS84-to-GCJ02 shift by applying it to the GCJ02 point and subtracting the shift.
 */
package com.zallerex.infrastructure.location

import com.baidu.lbsyun.LBSCoordTransUtil

/**
 * Conversions between China's GCJ02 coordinates and WGS84.
 */
object CoordinateConverter {

    /**
     * The WGS84 latitude and longitude of a GCJ02 location: the GCJ02 offset at the point is
     * taken back once, which is accurate to a few metres; outside China the point is unchanged.
     */
    @JvmStatic
    fun convertToWgs84(location: Location): Pair<Double, Double> {
        val shifted = LBSCoordTransUtil.wgsToGcj(location.latitude, location.longitude)
        // For example, a GCJ02 latitude of 30.000 that wgsToGcj maps to 30.002 gives 30.000 * 2 -
        // 30.002 = 29.998.
        return Pair(location.latitude * 2 - shifted[0], location.longitude * 2 - shifted[1])
    }
}
