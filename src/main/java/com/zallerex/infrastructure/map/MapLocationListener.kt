/*
 * The location may be null, so implementations must accept null.
 */
package com.zallerex.infrastructure.map

import com.zallerex.infrastructure.location.Location

/**
 * Told of each location the map's location layer is moved to.
 */
interface MapLocationListener {
    fun onLocationChanged(location: Location?)
}
