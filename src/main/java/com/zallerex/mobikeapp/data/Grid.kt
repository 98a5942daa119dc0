/*
 * Describes a map grid cell with a geohash, centre coordinates, radius and amount, exposes its
 * centre as a Location through NearbyItem, and maps it to and from a JSON object. Numeric fields
 * are parsed into nullable locals so that absent keys fall back to 0 or 0.0.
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

data class Grid(
        val geoHash: String, // 栅格的geohash
        val longitude: Double, // 栅格经度
        val latitude: Double, // 栅格纬度
        val radius: Int, // 栅格半径
        val amount: Int
) : NearbyItem, Serializable {

    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once per instance at construction, so its coordinate type is whatever
     * LocationServices.locationProvider reports at that moment. Because empty below is also
     * constructed, the provider is read when the companion initializes. Declared outside the
     * constructor, it takes no part in equals or hashCode.
     */
    private val nearbyLocation: Location = Location(
            latitude, longitude, LocationServices.locationProvider.coordinateType
    )

    companion object : f<Grid>() {
        override fun getEmpty() = empty
        @JvmField val empty: Grid = Grid("", 0.0, 0.0, 0, 0)

        override fun parse(jp: JsonParser): Grid {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var geoHash: String = ""
            var longitude: Double? = null
            var latitude: Double? = null
            var radius: Int? = null
            var amount: Int? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "geoHash" -> geoHash = (jp.getValueAsString(""))
                    "longitude" -> longitude = (jp.valueAsDouble)
                    "latitude" -> latitude = (jp.valueAsDouble)
                    "radius" -> radius = (jp.valueAsInt)
                    "amount" -> amount = (jp.valueAsInt)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return Grid(
                geoHash = geoHash,
                longitude = longitude ?: 0.0,
                latitude = latitude ?: 0.0,
                radius = radius ?: 0,
                amount = amount ?: 0
            )
        }

        override fun serializeFields(t: Grid, jg: JsonGenerator) {
            jg.writeStringField("geoHash", t.geoHash)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeNumberField("latitude", t.latitude)
            jg.writeNumberField("radius", t.radius)
            jg.writeNumberField("amount", t.amount)
        }
    }
}
