/*
 * Moves points between plain coordinates and BD09. fromBd09 undoes the BD09 offset by formula, and
 * toLatLng converts the other way through LBSCoordTransUtil. toLocation applies fromBd09 to a
 * LatLng, so it always yields GCJ02.
 */
package com.zallerex.infrastructure.location

import com.baidu.lbsyun.LBSCoordTransUtil
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val X_PI = Math.PI * 3000.0 / 180.0

/**
 * Converts a point in Baidu's BD09 coordinates to a GCJ02 [Location].
 */
fun fromBd09(latitude: Double, longitude: Double): Location {
    // Removes the fixed offset, then treats the point as a radius z and an angle theta, each with
    // a small sinusoidal correction; latitude comes back from the sine and longitude from the
    // cosine.
    val x = longitude - 0.0065
    val y = latitude - 0.006
    val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
    val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
    return Location(z * sin(theta), z * cos(theta), CoordinateType.GCJ02)
}

/**
 * The point of a location on Baidu's map, which draws in BD09: GCJ02 and WGS84 are converted.
 */
fun toLatLng(location: Location): com.baidu.mapapi.model.LatLng {
    // Any type other than GCJ02 goes through wgsToBaidu; the returned array holds latitude at 0
    // and longitude at 1.
    val bd09 = if (location.coordinateType == CoordinateType.GCJ02)
        LBSCoordTransUtil.gcjToBaidu(location.latitude, location.longitude)
    else
        LBSCoordTransUtil.wgsToBaidu(location.latitude, location.longitude)
    return com.baidu.mapapi.model.LatLng(bd09[0], bd09[1])
}

/**
 * A point of Baidu's map (BD09) as a GCJ02 location.
 */
fun toLocation(latLng: com.baidu.mapapi.model.LatLng): Location = fromBd09(latLng.latitude, latLng.longitude)
