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
    override val location by lazy {
        // The first part is the longitude and the second the latitude, so they are passed in
        // swapped order; "116.4, 39.9" gives latitude 39.9 and longitude 116.4. The separator must
        // be a comma followed by exactly one space. Being lazy, the parse runs only when location
        // is first read.
        Location(centerPoint.split(", ")[1].toDouble(), centerPoint.split(", ")[0].toDouble(),
            LocationServices.getLocationProvider2().coordinateType())
    }

    companion object : f<LimitedFenceInfo>() {

        /**
         * Returned for any input that is not a JSON object; geoJson is an empty list rather than
         * null.
         */
        override val empty: LimitedFenceInfo = LimitedFenceInfo(0, "", "", "", "", emptyList(), "", 0)

        override fun parse(jp: JsonParser): LimitedFenceInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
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

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                // Unknown keys go to e.a instead of failing, so added server fields do not break
                // parsing.
                when (fieldName) {
                    "id" -> _id = jp.K()
                    "name" -> _name = jp.a("")
                    "cityCode" -> _cityCode = jp.a("")
                    "adCode" -> _adCode = jp.a("")
                    "businessLayer" -> _businessLayer = jp.a("")
                    "geoJson" -> _geoJson = getFencePolygon().parse(jp)
                    "centerPoint" -> _centerPoint = jp.a("")
                    "limitType" -> _limitType = jp.K()
                    else -> e.a(fieldName, this)
                }
                // Runs after every field, including unknown ones, so the parser is positioned at
                // the next key whatever the branch consumed.
                jp.j()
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
            jg.a("id", t.id)
            jg.a("name", t.name)
            jg.a("cityCode", t.cityCode)
            jg.a("adCode", t.adCode)
            jg.a("businessLayer", t.businessLayer)
            jg.a("geoJson")
            // Written through the same getFencePolygon() used in parse, so serialized output reads
            // back in the same shape.
            getFencePolygon().serialize(t.geoJson, jg, true)
            jg.a("centerPoint", t.centerPoint)
            jg.a("limitType", t.limitType)
        }
    }
}
