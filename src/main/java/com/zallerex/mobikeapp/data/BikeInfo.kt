/*
 * Holds one bike read from JSON: its id, type, coordinates, operate type and optional battery
 * data, and exposes its position as a NearbyItem location. The companion reads an object key by
 * key with a streaming Jackson parser, so key order does not matter, and it writes the same keys
 * back out. The keys distX and distY map to longitude and latitude. Input that is not an object
 * yields the shared empty instance.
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

data class BikeInfo(
    val id: String,
    val type: BikeType,
    private val latitude: Double,
    private val longitude: Double,
    val operateType: Int,
    val batteryInfo: BatteryInfo?,
) : NearbyItem, Serializable {

    override fun getLocation(): Location = nearbyLocation
    /**
     * Built once per instance in the constructor, so it takes the coordinate type the location
     * provider reports at that moment. The empty companion instance also reads the provider when
     * the companion is first initialized.
     */
    private val nearbyLocation = Location(
        latitude,
        longitude,
        LocationServices.locationProvider.coordinateType
    )

    companion object : f<BikeInfo>() {
        @JvmField val empty = BikeInfo("", BikeType.CLASSIC, 0.0, 0.0, 0, null)
        override fun getEmpty(): BikeInfo = empty

        override fun parse(jp: JsonParser): BikeInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // Skips a whole array or object so the parser stays aligned for the caller. On a
                // scalar this does nothing.
                jp.skipChildren()
                return getEmpty()
            }

            var latitude = 0.0
            var longitude = 0.0
            var type: BikeType = BikeType.CLASSIC
            var operateType = 0
            var batteryInfo: BatteryInfo? = null
            var id: String = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the key to its value, so each branch reads the value token and any
                // nested parse starts on it.
                jp.nextToken()
                when (fieldName) {
                    "distId" -> id = jp.getValueAsString("")
                    "distX" -> longitude = jp.valueAsDouble
                    "distY" -> latitude = jp.valueAsDouble
                    "biketype" -> type = BikeType.parse(jp)
                    "operateType" -> operateType = jp.valueAsInt
                    "batteryInfo" -> batteryInfo = BatteryInfo.nullAdapter().parse(jp)
                    else -> e.a(fieldName, this)
                }
                // Skips an object or array under an unhandled key as a whole. On a scalar it is a
                // no-op.
                jp.skipChildren()
            }
            return BikeInfo(id, type, latitude, longitude, operateType, batteryInfo)
        }

        override fun serializeFields(t: BikeInfo, jg: JsonGenerator) {
            jg.writeStringField("distId", t.id)
            jg.writeFieldName("biketype")
            BikeType.serialize(t.type, jg, true)
            jg.writeNumberField("distY", t.latitude)
            jg.writeNumberField("distX", t.longitude)
            jg.writeNumberField("operateType", t.operateType)
            // The key is left out when absent, which matches the null default that parse uses when
            // batteryInfo is missing.
            if (t.batteryInfo != null) {
                jg.writeFieldName("batteryInfo")
                BatteryInfo.serialize(t.batteryInfo, jg, true)
            }
        }
    }
}
