/*
 * Holds one position fix as an immutable, Serializable value, and its companion reads and writes
 * the JSON form. parse builds the value field by field with copy, starting from EMPTY.
 * serializeFields writes it back and leaves out nullable fields that are null, so parsing its
 * output restores them as null. distance uses the haversine formula and ignores coordinateType,
 * and isChina looks only at the country code.
 */
package com.zallerex.infrastructure.location

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * A located point as the providers publish it: the position in its coordinate system, the fix's
 * motion and quality, and the place it lies in. countryCode is "0" inside China.
 */
data class Location @JvmOverloads constructor(
        @JvmField val latitude: Double,
        @JvmField val longitude: Double,
        @JvmField val coordinateType: CoordinateType,
        @JvmField val speed: Double? = null,
        @JvmField val direction: Double? = null,
        @JvmField val accuracy: Double? = null,
        @JvmField val countryCode: String? = null,
        @JvmField val countryName: String? = null,
        @JvmField val cityName: String? = null,
        @JvmField val cityCode: String? = null,
        /** true for a location that comes from an earlier fix (restored from the cache) */
        @JvmField val stale: Boolean = false,
        @JvmField val time: Double = 0.0,
        @JvmField val zallerexCityCode: String? = null,
        /** the provider that made the fix: BAIDU, TENCENT, MEITUAN... */
        @JvmField val type: String? = null,
        @JvmField val adCode: String? = null,
        /** the way the fix was made: GPS, NETWORK... */
        @JvmField val provider: String? = null,
        @JvmField val altitude: Double = 0.0,
        @JvmField val poiid: String? = null
) : Serializable {

    /**
     * A null countryCode counts as outside China.
     */
    fun isChina(): Boolean = countryCode == "0"

    /**
     * Great-circle distance in meters.
     */
    fun distance(other: Location): Double {
        // For example, two points one degree of latitude apart give h = sin²(0.0087266) ≈
        // 7.615e-5, and 2 × 6371008.8 × asin(0.0087265) ≈ 111,195 m.
        val lat1 = Math.toRadians(latitude)
        val lat2 = Math.toRadians(other.latitude)
        val dLat = lat2 - lat1
        val dLng = Math.toRadians(other.longitude - longitude)
        val h = sin(dLat / 2) * sin(dLat / 2) + cos(lat1) * cos(lat2) * sin(dLng / 2) * sin(dLng / 2)
        return 2 * EARTH_RADIUS * asin(sqrt(h))
    }

    companion object : f<Location>() {
        /**
         * The mean radius of the Earth in metres, as used by distance.
         */
        const val EARTH_RADIUS = 6371008.8

        @JvmField
        val EMPTY = Location(0.0, 0.0, CoordinateType.WGS84)

        override fun getEmpty(): Location = EMPTY

        override fun parse(jp: JsonParser): Location {
            // Expects the parser to be on the object's opening token; any other token, e.g. a JSON
            // null or an array, is skipped whole and yields EMPTY.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return EMPTY
            }
            var l = EMPTY
            // Each pass reads a field name, moves to its value and applies it, until the closing
            // brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                val token = jp.nextToken()
                val nullValue = token == JsonToken.VALUE_NULL
                // Read once for all the string fields; a JSON null gives null, which the nullable
                // number fields test through nullValue.
                val text = if (nullValue) null else jp.valueAsString
                when (fieldName) {
                    "latitude" -> l = l.copy(latitude = jp.valueAsDouble)
                    "longitude" -> l = l.copy(longitude = jp.valueAsDouble)
                    "coordinateType" -> l = l.copy(coordinateType = CoordinateType.parse(jp))
                    "speed" -> l = l.copy(speed = if (nullValue) null else jp.valueAsDouble)
                    "direction" -> l = l.copy(direction = if (nullValue) null else jp.valueAsDouble)
                    "accuracy" -> l = l.copy(accuracy = if (nullValue) null else jp.valueAsDouble)
                    "countryCode" -> l = l.copy(countryCode = text)
                    "countryName" -> l = l.copy(countryName = text)
                    "cityName" -> l = l.copy(cityName = text)
                    "cityCode" -> l = l.copy(cityCode = text)
                    "stale" -> l = l.copy(stale = jp.valueAsBoolean)
                    "time" -> l = l.copy(time = jp.valueAsDouble)
                    "zallerexCityCode" -> l = l.copy(zallerexCityCode = text)
                    "type" -> l = l.copy(type = text)
                    "adCode" -> l = l.copy(adCode = text)
                    "provider" -> l = l.copy(provider = text)
                    "altitude" -> l = l.copy(altitude = jp.valueAsDouble)
                    "poiid" -> l = l.copy(poiid = text)
                    else -> e.a(fieldName, Location)
                }
                // Skips the rest of a value that is an object or array, e.g. an unknown field
                // holding a nested object, so that the next nextToken is a field name; it does
                // nothing for scalars.
                jp.skipChildren()
            }
            return l
        }

        /**
         * Writes no opening or closing brace itself; stale, time and altitude are always written,
         * and the nullable fields only when they are set.
         */
        override fun serializeFields(t: Location, jg: JsonGenerator) {
            jg.writeNumberField("latitude", t.latitude)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeFieldName("coordinateType")
            CoordinateType.serialize(t.coordinateType, jg, true)
            t.speed?.let { jg.writeNumberField("speed", it) }
            t.direction?.let { jg.writeNumberField("direction", it) }
            t.accuracy?.let { jg.writeNumberField("accuracy", it) }
            t.countryCode?.let { jg.writeStringField("countryCode", it) }
            t.countryName?.let { jg.writeStringField("countryName", it) }
            t.cityName?.let { jg.writeStringField("cityName", it) }
            t.cityCode?.let { jg.writeStringField("cityCode", it) }
            jg.writeBooleanField("stale", t.stale)
            jg.writeNumberField("time", t.time)
            t.zallerexCityCode?.let { jg.writeStringField("zallerexCityCode", it) }
            t.type?.let { jg.writeStringField("type", it) }
            t.adCode?.let { jg.writeStringField("adCode", it) }
            t.provider?.let { jg.writeStringField("provider", it) }
            jg.writeNumberField("altitude", t.altitude)
            t.poiid?.let { jg.writeStringField("poiid", it) }
        }
    }
}
