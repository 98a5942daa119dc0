/*
 * Serializable map-marker data for a minibus route endpoint, exposing its constructor location
 * through NearbyItem; the start/end renderer reads isStart.
 */
package com.zallerex.mobikeapp.minibus.map.model

import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.NearbyItem
import java.io.Serializable

data class MiniBusMarkerInfo(@JvmField val isStart: Boolean, @JvmField val radius: Int, @JvmField val amount: Int, @JvmField val name: String, private val nearbyLocation: Location) : NearbyItem, Serializable {
    override fun getLocation(): Location = nearbyLocation
}
