/*
 * Serializable map-marker data for a minibus station, exposing its constructor location through
 * NearbyItem; the up/down renderer picks its icon from station.
 */
package com.zallerex.mobikeapp.minibus.map.model

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.NearbyItem
import java.io.Serializable

data class MiniBusMarkerStationInfo(
        private val nearbyLocation: Location, @JvmField val station: Int, @JvmField val radius: Int, @JvmField val amount: Int, @JvmField val name: String) : NearbyItem, Serializable {
    override fun getLocation(): Location = nearbyLocation
}
