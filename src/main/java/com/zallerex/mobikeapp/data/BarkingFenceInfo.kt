/*
 * Describes a fence by a center point string and a polygon of locations, and exposes it as a
 * NearbyItem whose location is computed from the center point once, on first use. The companion
 * reads the JSON keys centerPoint and geoJson and writes them back under the same keys, handing
 * the polygon to fencePolygon in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BarkingFenceInfo(val centerPoint: String, val geoJson: List<Location>) : NearbyItem, Serializable {
    // centerPoint holds two comma-separated coordinates; the second one is passed to Location first
    override fun getLocation(): Location = nearbyLocation
    // A missing or unreadable part, as on the empty instance, reads as 0.0
    private val nearbyLocation: Location by lazy { Location(centerPoint.split(",").getOrNull(1)?.trim()?.toDoubleOrNull() ?: 0.0, centerPoint.split(",").getOrNull(0)?.trim()?.toDoubleOrNull() ?: 0.0, LocationServices.locationProvider.coordinateType) }

    companion object : f<BarkingFenceInfo>() {

        @JvmField val empty = BarkingFenceInfo("", emptyList())

        override fun getEmpty(): BarkingFenceInfo {
            return empty
        }

        override fun parse(jp: JsonParser): BarkingFenceInfo {
            // A non-object value, such as null or an array, is skipped and gives the shared empty
            // instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var centerPoint = ""
            var geoJson: List<Location> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps onto the value; keys absent from the input leave an empty center point and
                // an empty polygon.
                jp.nextToken()
                when (fieldName) {
                    "centerPoint" -> centerPoint = jp.getValueAsString("")
                    "geoJson" -> geoJson = fencePolygon.parse(jp)
                    else -> e.a(fieldName, BarkingFenceInfo.Companion)
                }
                // Moves past a nested value still at its start, so the loop resumes at the next
                // field name or END_OBJECT.
                jp.skipChildren()
            }
            return BarkingFenceInfo(centerPoint, geoJson)
        }

        override fun serializeFields(t: BarkingFenceInfo, jg: JsonGenerator) {
            jg.writeStringField("centerPoint", t.centerPoint)
            // Only the name is written here, and fencePolygon.serialize writes the list as its
            // value.
            jg.writeFieldName("geoJson")
            fencePolygon.serialize(t.geoJson, jg, true)
        }
    }
}
