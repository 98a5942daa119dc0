package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * limitType 地理围栏类型
 */
data class LimitedFenceInfo(

    val id: Int,
    val name: String,
    val cityCode: String,
    val adCode: String,
    val businessLayer: String,
    val geoJson: List<Location>,
    val centerPoint: String,
    val limitType: Int

) : NearbyItem, Serializable {

    // centerPoint 形如 "经度, 纬度"
    override fun getLocation(): Location = nearbyLocation
    private val nearbyLocation by lazy {
        // The first part is the longitude and the second the latitude, so they are passed in
        // swapped order; "116.4, 39.9" gives latitude 39.9 and longitude 116.4. The separator must
        // be a comma; spaces around each part are ignored and a missing or unreadable part reads
        // as 0. Being lazy, the parse runs only when location is first read.
        val parts = centerPoint.split(",").map { it.trim() }
        Location(parts.getOrNull(1)?.toDoubleOrNull() ?: 0.0, parts.getOrNull(0)?.toDoubleOrNull() ?: 0.0,
            LocationServices.locationProvider.coordinateType)
    }

    companion object : f<LimitedFenceInfo>() {
        override fun getEmpty() = empty

        /**
         * Returned for any input that is not a JSON object; geoJson is an empty list rather than
         * null.
         */
        @JvmField val empty: LimitedFenceInfo = LimitedFenceInfo(0, "", "", "", "", emptyList(), "", 0)

        override fun parse(jp: JsonParser): LimitedFenceInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Each field keeps these defaults when its key is absent, so a partial object still
            // builds.
            var _id = 0
            var _name = ""
            var _cityCode = ""
            var _adCode = ""
            var _businessLayer = ""
            var _geoJson = emptyList<Location>()
            var _centerPoint = ""
            var _limitType = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                // Unknown keys go to e.a instead of failing, so added server fields do not break
                // parsing.
                when (fieldName) {
                    "id" -> _id = jp.valueAsInt
                    "name" -> _name = jp.getValueAsString("")
                    "cityCode" -> _cityCode = jp.getValueAsString("")
                    "adCode" -> _adCode = jp.getValueAsString("")
                    "businessLayer" -> _businessLayer = jp.getValueAsString("")
                    "geoJson" -> _geoJson = fencePolygon.parse(jp)
                    "centerPoint" -> _centerPoint = jp.getValueAsString("")
                    "limitType" -> _limitType = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // Runs after every field, including unknown ones, so the parser is positioned at
                // the next key whatever the branch consumed.
                jp.skipChildren()
            }
            return LimitedFenceInfo(
                _id,
                _name,
                _cityCode,
                _adCode,
                _businessLayer,
                _geoJson,
                _centerPoint,
                _limitType
            )
        }

        override fun serializeFields(t: LimitedFenceInfo, jg: JsonGenerator) {
            jg.writeNumberField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeStringField("adCode", t.adCode)
            jg.writeStringField("businessLayer", t.businessLayer)
            jg.writeFieldName("geoJson")
            // Written through the same fencePolygon used in parse, so serialized output reads
            // back in the same shape.
            fencePolygon.serialize(t.geoJson, jg, true)
            jg.writeStringField("centerPoint", t.centerPoint)
            jg.writeNumberField("limitType", t.limitType)
        }
    }
}
