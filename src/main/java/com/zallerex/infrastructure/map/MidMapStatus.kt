/*
 * Holds a map view state as a center location plus a zoom level.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

data class MidMapStatus(
        val center: Location,
        val zoom: Float
)
