/*
 * Holds one parking area: its codes, name, id, a centerPoint text and a list of boundary
 * locations, and exposes the center as a NearbyItem location. The location is parsed from
 * centerPoint on first use and then cached, while the boundary list is read and written through
 * fencePolygon. The companion parses an object in any key order. Missing strings default to "", id
 * to 0 and geoJson to an empty list. It writes each key back and keeps centerPoint as its original
 * text.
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

data class BikeParkingInfo(
    val adCode: String,
    val businessLayer: String,
    val centerPoint: String,
    val cityCode: String,
    val geoJson: List<Location>,
    val id: Int,
    val name: String,
) : NearbyItem, Serializable {

    // centerPoint is "longitude, latitude"
    override fun getLocation(): Location = nearbyLocation
    /**
     * Computed lazily, so the coordinate type comes from the location provider on the first
     * getLocation call, not at construction.
     */
    private val nearbyLocation by lazy {
        // Needs the exact ", " separator; a missing or unreadable part, as on the empty default
        // centerPoint, reads as 0.0.
        val parts = centerPoint.split(", ")
        val lat = parts.getOrNull(1)?.toDoubleOrNull() ?: 0.0
        val lng = parts.getOrNull(0)?.toDoubleOrNull() ?: 0.0
        Location(lat, lng, LocationServices.locationProvider.coordinateType)
    }

    companion object : f<BikeParkingInfo>() {
        @JvmField val empty = BikeParkingInfo("", "", "", "", emptyList(), 0, "")
        override fun getEmpty(): BikeParkingInfo = empty

        override fun parse(jp: JsonParser): BikeParkingInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // Non-object input, including null, returns the shared empty instance with an
                // empty boundary list.
                jp.skipChildren()
                return getEmpty()
            }

            var adCode = ""
            var businessLayer = ""
            var centerPoint = ""
            var cityCode = ""
            var geoJson: List<Location> = emptyList()
            var id = 0
            var name = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "adCode" -> adCode = jp.getValueAsString("")
                    "businessLayer" -> businessLayer = jp.getValueAsString("")
                    "centerPoint" -> centerPoint = jp.getValueAsString("")
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "geoJson" -> geoJson = fencePolygon.parse(jp)
                    "id" -> id = jp.valueAsInt
                    "name" -> name = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // An unhandled key whose value is an object or array is skipped whole here.
                // Scalars need no skipping.
                jp.skipChildren()
            }
            return BikeParkingInfo(
                adCode,
                businessLayer,
                centerPoint,
                cityCode,
                geoJson,
                id,
                name,
            )
        }

        override fun serializeFields(t: BikeParkingInfo, jg: JsonGenerator) {
            jg.writeStringField("adCode", t.adCode)
            jg.writeStringField("businessLayer", t.businessLayer)
            // Written as the original text, so the cached location is not stored; after a round
            // trip it is rebuilt from this string.
            jg.writeStringField("centerPoint", t.centerPoint)
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeFieldName("geoJson")
            fencePolygon.serialize(t.geoJson, jg, true)
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.name)
        }
    }
}
