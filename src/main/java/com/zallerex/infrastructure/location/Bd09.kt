package com.zallerex.infrastructure.location

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

private const val X_PI = Math.PI * 3000.0 / 180.0

/**
 * Converts a point in Baidu's BD09 coordinates to a GCJ02 [Location].
 */
fun fromBd09(latitude: Double, longitude: Double): Location {
    val x = longitude - 0.0065
    val y = latitude - 0.006
    val z = sqrt(x * x + y * y) - 0.00002 * sin(y * X_PI)
    val theta = atan2(y, x) - 0.000003 * cos(x * X_PI)
    return Location(z * sin(theta), z * cos(theta), CoordinateType.GCJ02)
}
