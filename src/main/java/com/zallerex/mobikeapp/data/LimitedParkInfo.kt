/*
 * Holds a record with coordinates, a geofence and banner and prize fields, exposes it as a
 * NearbyItem, and converts it to and from JSON through Jackson's streaming parser and generator.
 * The companion's parse reads an object key by key into local defaults and builds the instance
 * once at the end. serializeFields writes the same keys back, so a renamed JSON key such as distX
 * must be changed in both places. A shared empty instance stands in for any non-object input.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class LimitedParkInfo(
    @JvmField val id: String,
    private val longitude: Double,
    private val latitude: Double,
    @JvmField val type: Int,
    @JvmField val radius: Int,
    @JvmField val iconURL: String?,
    @JvmField val geoFencing: List<Location>,
    @JvmField val count: Int,
    @JvmField val distance: String,
    @JvmField val bikeIds: String,
    @JvmField val bikeType: Int,
    @JvmField val boundary: String,
    @JvmField val bannerDescription: String,
    @JvmField val bannerActionTitle: String,
    @JvmField val bannerAction: String?,
    @JvmField val bannerIcon: String?,
    @JvmField val mpltype: Int,
    @JvmField val geoHash: String,
    @JvmField val poiGroupId: Int,
    @JvmField val poiName: String,
    @JvmField val poiGroupName: String,
    @JvmField val prizeId: Int,
    @JvmField val prizeType: Int
) : NearbyItem, Serializable {
    /**
     * Returns the same Location on every call. Because it is a body property, the data class
     * leaves it out of equals, hashCode and toString.
     */
    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once at construction, latitude first, which is the reverse of the constructor's order.
     * It uses the coordinate type the location provider reports at that moment, and a later
     * provider change does not update it.
     */
    private val nearbyLocation = Location(latitude, longitude, LocationServices.locationProvider.coordinateType)

    companion object : f<LimitedParkInfo>() {
        // Created when the companion is first initialized, so its location also reads the provider
        // at that time.
        @JvmField val empty = LimitedParkInfo("", 0.0, 0.0, 0, 0, null, emptyList(), 0, "", "", 0, "", "", "", null, null, 0, "", 0, "", "", 0, 0)

        override fun getEmpty(): LimitedParkInfo {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): LimitedParkInfo {
            // The parser must sit on the value's first token. For null, a scalar or an array, the
            // value is skipped and the empty instance is returned instead of null.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren(); return getEmpty()
            }
            var id: String = ""
            var longitude: Double = 0.0
            var latitude: Double = 0.0
            var type: Int = 0
            var radius: Int = 0
            var iconURL: String? = null
            var geoFencing: List<Location> = emptyList()
            var count: Int = 0
            var distance: String = ""
            var bikeIds: String = ""
            var bikeType: Int = 0
            var boundary: String = ""
            var bannerDescription: String = ""
            var bannerActionTitle: String = ""
            var bannerAction: String? = null
            var bannerIcon: String? = null
            var mpltype: Int = 0
            var geoHash: String = ""
            var poiGroupId: Int = 0
            var poiName: String = ""
            var poiGroupName: String = ""
            var prizeId: Int = 0
            var prizeType: Int = 0

            // Each pass starts on a field name and ends on that field's last token, so nextToken
            // reaches the next name or the closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // move from the field name to its value
                jp.nextToken()
                // Keys differ from property names: distId maps to id, distX to longitude, distY to
                // latitude and distNum to count. valueAsInt and valueAsDouble coerce rather than
                // throw, so "distNum":"12" gives 12, while null or non-numeric text gives 0.
                when (fieldName) {
                    "distId" -> id = jp.getValueAsString("")
                    "distX" -> longitude = jp.valueAsDouble
                    "distY" -> latitude = jp.valueAsDouble
                    "type" -> type = jp.valueAsInt
                    "radius" -> radius = jp.valueAsInt
                    "mplIcon" -> iconURL = nullOrNonEmptyString.parse(jp)
                    "geoFenceJson" -> geoFencing = fencePolygon.parse(jp)
                    "distNum" -> count = jp.valueAsInt
                    "distance" -> distance = jp.getValueAsString("")
                    "bikeIds" -> bikeIds = jp.getValueAsString("")
                    "bikeType" -> bikeType = jp.valueAsInt
                    "boundary" -> boundary = jp.getValueAsString("")
                    "bannerDesc" -> bannerDescription = jp.getValueAsString("")
                    "bannerTitle" -> bannerActionTitle = jp.getValueAsString("")
                    "clickUrl" -> bannerAction = nullOrNonEmptyString.parse(jp)
                    "icon" -> bannerIcon = nullOrNonEmptyString.parse(jp)
                    "mpltype" -> mpltype = jp.valueAsInt
                    "geoHash" -> geoHash = jp.getValueAsString("")
                    "poiGroupId" -> poiGroupId = jp.valueAsInt
                    "poiName" -> poiName = jp.getValueAsString("")
                    "poiGroupName" -> poiGroupName = jp.getValueAsString("")
                    "prizeId" -> prizeId = jp.valueAsInt
                    "prizeType" -> prizeType = jp.valueAsInt
                    else -> e.a(fieldName, Companion)
                }
                // Jumps over an object or array value that its branch did not consume, for example
                // an unknown key with a nested value. After a scalar it does nothing.
                jp.skipChildren()
            }
            return LimitedParkInfo(id, longitude, latitude, type, radius, iconURL, geoFencing, count, distance, bikeIds, bikeType, boundary, bannerDescription, bannerActionTitle, bannerAction, bannerIcon, mpltype, geoHash, poiGroupId, poiName, poiGroupName, prizeId, prizeType)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: LimitedParkInfo, jg: JsonGenerator) {
            // Writes only name/value pairs and no object start or end, so the caller must already
            // have opened the enclosing object.
            jg.writeStringField("distId", t.id)
            jg.writeNumberField("distX", t.longitude)
            jg.writeNumberField("distY", t.latitude)
            jg.writeNumberField("type", t.type)
            jg.writeNumberField("radius", t.radius)
            // Nullable and list fields are written as a bare name followed by the same helper that
            // parse uses for that key.
            jg.writeFieldName("mplIcon"); nullOrNonEmptyString.serialize(t.iconURL, jg, true)
            jg.writeFieldName("geoFenceJson"); fencePolygon.serialize(t.geoFencing, jg, true)
            jg.writeNumberField("distNum", t.count)
            jg.writeStringField("distance", t.distance)
            jg.writeStringField("bikeIds", t.bikeIds)
            jg.writeNumberField("bikeType", t.bikeType)
            jg.writeStringField("boundary", t.boundary)
            jg.writeStringField("bannerDesc", t.bannerDescription)
            jg.writeStringField("bannerTitle", t.bannerActionTitle)
            jg.writeFieldName("clickUrl"); nullOrNonEmptyString.serialize(t.bannerAction, jg, true)
            jg.writeFieldName("icon"); nullOrNonEmptyString.serialize(t.bannerIcon, jg, true)
            jg.writeNumberField("mpltype", t.mpltype)
            jg.writeStringField("geoHash", t.geoHash)
            jg.writeNumberField("poiGroupId", t.poiGroupId)
            jg.writeStringField("poiName", t.poiName)
            jg.writeStringField("poiGroupName", t.poiGroupName)
            jg.writeNumberField("prizeId", t.prizeId)
            jg.writeNumberField("prizeType", t.prizeType)
        }
    }
}
