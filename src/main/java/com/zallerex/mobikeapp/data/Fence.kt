/*
 * Describes a fence area on a map (its polygon outline, its center coordinates and an amount
 * count) and exposes the center as the NearbyItem location. The companion parses and writes it as
 * JSON. It hands the polygon array to fencePolygon and reads the other three fields as plain
 * numbers, leaving missing fields at 0 or an empty list.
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

data class Fence(
    val polygon: List<Location>,
    val centerLongitude: Double,
    val centerLatitude: Double,
    val amount: Int
) : NearbyItem, Serializable {

    // Position of the fence on the map, taken from its center point
    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once per instance from the center, latitude first: centerLongitude 116.4 and
     * centerLatitude 39.9 give Location(39.9, 116.4, ...) with the provider's coordinate type at
     * construction time. As a body property it is left out of the data class's equals, hashCode
     * and toString.
     */
    private val nearbyLocation: Location = Location(centerLatitude,centerLongitude,LocationServices.locationProvider.coordinateType)
    companion object : f<Fence>() {
        override fun getEmpty() = empty
        @JvmField val empty: Fence = Fence(emptyList(), 0.0, 0.0, 0)

        override fun parse(jp: JsonParser): Fence {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var polygon: List<Location> = emptyList()
            var centerLongitude: Double = 0.0
            var centerLatitude: Double = 0.0
            var amount: Int = 0
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "polygon" -> polygon = fencePolygon.parse(jp)
                    "centerLongitude" -> centerLongitude = jp.doubleValue
                    "centerLatitude" -> centerLatitude = jp.doubleValue
                    "amount" -> amount = jp.intValue
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return Fence(polygon, centerLongitude, centerLatitude, amount)
        }

        override fun serializeFields(t: Fence, jg: JsonGenerator) {
            jg.writeFieldName("polygon")

            fencePolygon.serialize(t.polygon, jg, true)
            jg.writeNumberField("centerLongitude", t.centerLongitude)
            jg.writeNumberField("centerLatitude", t.centerLatitude)
            jg.writeNumberField("amount", t.amount)
        }

    }
}
