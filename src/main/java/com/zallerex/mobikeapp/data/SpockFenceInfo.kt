/*
 * Describes a fence as read from JSON: string codes and a name, two polygons as lists of Location,
 * and numeric id and operateType. The companion parses and writes these fields like the other data
 * classes, but hands both polygon fields to fencePolygon's parse and serialize. As a NearbyItem it
 * reports a point taken lazily from the centerPoint text, tagged with the location provider's
 * coordinate type.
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

data class SpockFenceInfo(
    val adCode: String,
    val businessLayer: String,
    val centerPoint: String,
    val cityCode: String,
    val geoJson: List<Location>,
    val bufferRegion: List<Location>,
    val id: Int,
    val name: String,
    val operateType: Int
) : NearbyItem, Serializable {
    companion object : f<SpockFenceInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = SpockFenceInfo("", "", "", "", emptyList(), emptyList(), 0, "", 0)

        override fun parse(jp: JsonParser): SpockFenceInfo {
            // A non-object value, such as null or an array, is skipped whole and yields the shared
            // empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var geoJson: List<Location> = emptyList()
            var bufferRegion: List<Location> = emptyList()
            var adCode = ""
            var businessLayer = ""
            var centerPoint = ""
            var cityCode = ""
            var name = ""
            // valueAsInt turns a numeric string such as "12" into 12. Any other text, or null,
            // leaves 0.
            var id = 0
            var operateType = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // jp now sits on the value. If fencePolygon.parse stops on the array's closing
                // token, the later skipChildren call does nothing, since it only skips from a
                // start token.
                jp.nextToken()
                when (fieldName) {
                    "adCode" -> adCode = jp.getValueAsString("")
                    "businessLayer" -> businessLayer = jp.getValueAsString("")
                    "centerPoint" -> centerPoint = jp.getValueAsString("")
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "geoJson" -> geoJson = fencePolygon.parse(jp)
                    "bufferRegion" -> bufferRegion = fencePolygon.parse(jp)
                    "id" -> id = jp.valueAsInt
                    "name" -> name = jp.getValueAsString("")
                    "operateType" -> operateType = jp.valueAsInt
                    // hand unknown fields to the library's handler
                    else -> e.a(fieldName, SpockFenceInfo)
                }
                // skip whatever nested content the value still has
                jp.skipChildren()
            }
            return SpockFenceInfo(adCode, businessLayer, centerPoint, cityCode, geoJson, bufferRegion, id, name, operateType)
        }

        override fun serializeFields(t: SpockFenceInfo, jg: JsonGenerator) {
            jg.writeStringField("adCode", t.adCode)
            jg.writeStringField("businessLayer", t.businessLayer)
            jg.writeStringField("centerPoint", t.centerPoint)
            jg.writeStringField("cityCode", t.cityCode)
            // The field name must be written before the polygon serializer emits the value that
            // belongs to it.
            jg.writeFieldName("geoJson")
            fencePolygon.serialize(t.geoJson, jg, true)
            jg.writeFieldName("bufferRegion")
            fencePolygon.serialize(t.bufferRegion, jg, true)
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("operateType", t.operateType)
        }
    }


    /**
     * Parsed once on first read from "lng,lat" text, e.g. "116.4,39.9" gives lat 39.9 and lng
     * 116.4; a missing or non-numeric part, as on the empty instance, reads as 0.0.
     */
    override fun getLocation(): Location = nearbyLocation
    /**
     * Kotlin's lazy computes this on first access and caches it, so later changes to the
     * provider's coordinate type never reach an instance already read.
     */
    private val nearbyLocation: Location by lazy {
        // Splitting on commas puts lat second and lng first. Text without a comma, such as
        // "116.4", gives lat 0.0 and lng 116.4.
        val lat = centerPoint.split(",").getOrNull(1)?.toDoubleOrNull() ?: 0.0
        val lng = centerPoint.split(",").getOrNull(0)?.toDoubleOrNull() ?: 0.0
        val ltype = LocationServices.locationProvider.coordinateType
        Location(lat, lng, ltype)
    }
}
