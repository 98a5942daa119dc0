/*
 * Models a red packet area centred on a latitude/longitude point and exposes that point as a
 * Location for NearbyItem users. The companion parses the five JSON fields into a new instance and
 * writes them back, including the private coordinates, which it can reach because it belongs to
 * the same class.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import java.io.Serializable

data class RedPacketAreaInfo(
        private val latitude: Double,

        private val longitude: Double,

        @JvmField val radius: Int,

        @JvmField val amount: Int,

        @JvmField val type: Int
) : NearbyItem, Serializable {

    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once per instance from the constructor coordinates and the provider's coordinateType
     * at that moment. It is not a constructor parameter, so equals ignores it and copy rebuilds
     * it. Because empty is created when the companion initialises,
     * LocationServices.locationProvider must be usable by then.
     */
    private val nearbyLocation = Location(latitude, longitude, LocationServices.locationProvider.coordinateType)

    companion object : f<RedPacketAreaInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = RedPacketAreaInfo(0.0, 0.0, 0, 0, 0)

        override fun parse(jp: JsonParser): RedPacketAreaInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var latitude = 0.0

            var longitude = 0.0

            var radius = 0

            var amount = 0

            var type = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                var curName = jp.currentName

                jp.nextToken()

                // Coordinates are read with valueAsDouble, so a missing or null coordinate stays
                // 0.0.
                when (curName) {
                    "latitude" -> latitude = jp.valueAsDouble

                    "longitude" -> longitude = jp.valueAsDouble

                    "radius" -> radius = jp.valueAsInt

                    "amount" -> amount = jp.valueAsInt

                    "type" -> type = jp.valueAsInt

                    else -> {
                        e.a(curName, this)
                    }
                }
                jp.skipChildren()
            }

            return RedPacketAreaInfo(latitude, longitude, radius, amount, type)
        }

        override fun serializeFields(t: RedPacketAreaInfo, jg: JsonGenerator) {
            jg.writeNumberField("latitude", t.latitude)

            jg.writeNumberField("longitude", t.longitude)

            jg.writeNumberField("radius", t.radius)

            jg.writeNumberField("amount", t.amount)

            jg.writeNumberField("type", t.type)

        }

    }
}
