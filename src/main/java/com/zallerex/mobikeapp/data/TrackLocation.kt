/*
 * Holds a tracked point as latitude, longitude and a server timestamp, and converts it to and from
 * JSON as lat, lng and serverTs number fields. It serves as a NearbyItem through a Location built
 * once per instance from these values and the provider's coordinate type.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TrackLocation(
    private val lat: Double,
    private val lng: Double,
    val serverTs: Double,
) : NearbyItem, Serializable {
    override fun getLocation(): Location = nearbyLocation
    /**
     * Built during construction, so each instance keeps the coordinate type read from
     * LocationServices.locationProvider when it was created. This includes empty, which is built
     * when the companion initializes.
     */
    private val nearbyLocation: Location = Location(lat, lng,
        LocationServices.locationProvider.coordinateType, 0.0, 0.0, 0.0, "0", "", "", "", false, serverTs, "", "TRACK", "", "", 0.0)


    companion object : f<TrackLocation>() {
        override fun getEmpty() = empty
        @JvmField val empty = TrackLocation(.0, .0, .0)

        override fun parse(jp: JsonParser): TrackLocation {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Missing fields stay 0.0, so an object with none of the three fields gives a value
            // equal to empty.
            var lat = 0.0
            var lng = 0.0
            var serverTs = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "lat" -> lat = jp.valueAsDouble
                    "lng" -> lng = jp.valueAsDouble
                    "serverTs" -> serverTs = jp.valueAsDouble
                    else -> e.a(fieldName, TrackLocation)
                }
                jp.skipChildren()
            }
            return TrackLocation(lat, lng, serverTs)
        }

        override fun serializeFields(t: TrackLocation, jg: JsonGenerator) {
            // The companion may read the private lat and lng properties directly.
            jg.writeNumberField("lat", t.lat)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("serverTs", t.serverTs)
        }
    }
}
