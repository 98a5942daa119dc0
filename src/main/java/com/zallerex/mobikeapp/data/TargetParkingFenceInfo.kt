/*
 * Holds a parking fence read from JSON: an id, a polygon of locations and a center point string,
 * and exposes that center as a Location for nearby lookups. The companion reads an object token by
 * token and writes the same three keys back, so a parsed value serializes under matching field
 * names. Keys missing from the input keep the empty defaults. The JSON key distId maps to id.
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

data class TargetParkingFenceInfo(
      val id: String,
      val geoJson: List<Location>,
      val centerPoint: String) : NearbyItem, Serializable {

    // centerPoint is two numbers separated by ", "; falls back to (0, 0) otherwise
    override fun getLocation(): Location = nearbyLocation
    /**
     * Computed once, on the first getLocation call. The second part of centerPoint is passed
     * first, so "31.2, 121.4" gives Location(121.4, 31.2, ...). Parts after the second are
     * ignored, and a non-numeric part throws NumberFormatException.
     */
    private val nearbyLocation: Location
            by lazy {
                if (centerPoint.isNotEmpty() && centerPoint.contains(", ")) {
                    val latLon: List<String> = centerPoint.split(", ")
                    Location(latLon[1].toDouble(), latLon[0].toDouble(), LocationServices.locationProvider.coordinateType)
                } else {
                    Location(0.0, 0.0, LocationServices.locationProvider.coordinateType)
                }
            }

    companion object : f<TargetParkingFenceInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty = TargetParkingFenceInfo(
                id = "",
                geoJson = listOf(),
                centerPoint = "")

        override fun parse(jp: JsonParser): TargetParkingFenceInfo {
            // A null, scalar or array value is skipped whole and yields empty instead of a partly
            // filled fence.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var id = ""
            var geoJson: List<Location> = listOf()
            var centerPoint = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "distId" -> id = jp.getValueAsString("")
                    "geoJson" -> geoJson = fencePolygon.parse(jp)
                    "centerPoint" -> centerPoint = jp.getValueAsString("")
                    else -> e.a(fieldName, TargetParkingFenceInfo)
                }
                // Skips any nested object or array that an unknown key left unread. After a
                // scalar, or after fencePolygon has fully consumed its value, it does nothing.
                jp.skipChildren()
            }
            return TargetParkingFenceInfo(id, geoJson, centerPoint)
        }

        override fun serializeFields(t: TargetParkingFenceInfo, jg: JsonGenerator) {
            jg.writeStringField("distId", t.id)
            jg.writeFieldName("geoJson")
            fencePolygon.serialize(t.geoJson, jg, true)
            jg.writeStringField("centerPoint", t.centerPoint)
        }
    }
}
