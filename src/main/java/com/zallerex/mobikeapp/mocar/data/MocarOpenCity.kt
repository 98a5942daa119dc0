/*
 * Describes one open city with a code, a name and a centre point, and supplies that point as a
 * Location so the city can serve as a NearbyItem. The companion reads a JSON object key by key
 * into defaults, builds the city from them, and writes the four fields back in the same order.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.data.NearbyItem
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

@JsonType
data class MocarOpenCity(
    val cityCode: String,
    val cityName: String,
    val centreLng: Double,
    val centreLat: Double
) : NearbyItem, Serializable {
    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once per instance from the constructor values, latitude first:
     * {"centreLng":116.4,"centreLat":39.9} gives Location(39.9, 116.4, ...). Because it sits
     * outside the primary constructor, equals and hashCode ignore it.
     */
    private val nearbyLocation: Location = Location(centreLat, centreLng, LocationServices.locationProvider.coordinateType)

    companion object: f<MocarOpenCity>() {
        // Constructing this also builds a Location, so LocationServices.locationProvider is read
        // when the companion is first initialized.
        private val empty: MocarOpenCity = MocarOpenCity("", "", 0.0, 0.0)
        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): MocarOpenCity {
            // Anything that is not an object yields the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var cityCode = ""
            var cityName = ""
            var centreLng = 0.0
            var centreLat = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Absent keys keep the defaults above, a repeated key keeps its last value, and
                // Jackson turns values it cannot convert into "" or 0.0.
                when (fieldName) {
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "cityName" -> cityName = jp.getValueAsString("")
                    "centreLng" -> centreLng = jp.valueAsDouble
                    "centreLat" -> centreLat = jp.valueAsDouble
                    else -> e.a(fieldName, MocarOpenCity)
                }
                jp.skipChildren()
            }
            return MocarOpenCity(cityCode, cityName, centreLng, centreLat)
        }

        override fun serializeFields(t: MocarOpenCity, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeStringField("cityName", t.cityName)
            jg.writeNumberField("centreLng", t.centreLng)
            jg.writeNumberField("centreLat", t.centreLat)
        }
    }
}
