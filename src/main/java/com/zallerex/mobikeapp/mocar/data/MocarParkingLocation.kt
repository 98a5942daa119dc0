/*
 * Describes one parking location (city code, id, name, address, capacity, parkingCount and
 * coordinates) and exposes its position as a Location so it can serve as a NearbyItem. JSON is
 * read and written with Jackson streaming through the companion, whose overrides forward to
 * parseValue and writeFields. Every key absent from the input keeps its zero or empty-string
 * default.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.infrastructure.location.LocationServices
import com.zallerex.mobikeapp.data.NearbyItem
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarParkingLocation(
    val cityCode: String,
    val parkingId: Int,
    val name: String,
    val address: String,
    val capacity: Int,
    val parkingCount: Int,
    val lng: Double,
    val lat: Double
) : NearbyItem, Serializable {

    /**
     * Computed once per instance at construction; the Location constructor takes lat first, while
     * this class lists lng first. The coordinate type is whatever the location provider reports at
     * that moment. Because it sits outside the primary constructor, it is not part of equals,
     * hashCode or copy, though copy builds a fresh one.
     */
    private val location: Location =
        Location(lat, lng, LocationServices.locationProvider.coordinateType)

    override fun getLocation(): Location {
        return this.location
    }

    companion object : f<MocarParkingLocation>() {

        override fun getEmpty(): MocarParkingLocation {
            return empty
        }

        override fun parse(parser: JsonParser): MocarParkingLocation {
            return parseValue(parser)
        }

        override fun serializeFields(t: MocarParkingLocation, jg: JsonGenerator) {
            writeFields(t, jg)
        }

        /**
         * Creating this empty instance also evaluates the location property, so LocationServices
         * is read when the companion is first initialized.
         */
        private val empty: MocarParkingLocation = MocarParkingLocation(
            "", 0, "", "", 0, 0, 0.0, 0.0
        )

        fun defaultValue(): MocarParkingLocation {
            return this.empty
        }

        fun parseValue(jp: JsonParser): MocarParkingLocation {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return defaultValue()
            }

            var cityCode: String = ""
            var parkingId: Int = 0
            var name: String = ""
            var address: String = ""
            var capacity: Int = 0
            var parkingCount: Int = 0
            var lng: Double = 0.0
            var lat: Double = 0.0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "parkingId" -> parkingId = jp.valueAsInt
                    "name" -> name = jp.getValueAsString("")
                    "address" -> address = jp.getValueAsString("")
                    "capacity" -> capacity = jp.valueAsInt
                    "parkingCount" -> parkingCount = jp.valueAsInt
                    "lng" -> lng = jp.valueAsDouble
                    "lat" -> lat = jp.valueAsDouble
                    else -> e.a.a(fieldName, this)
                }

                jp.skipChildren()
            }

            return MocarParkingLocation(
                cityCode,
                parkingId,
                name,
                address,
                capacity,
                parkingCount,
                lng,
                lat
            )
        }

        protected fun writeFields(t: MocarParkingLocation, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("parkingId", t.parkingId)
            jg.writeStringField("name", t.name)
            jg.writeStringField("address", t.address)
            jg.writeNumberField("capacity", t.capacity)
            jg.writeNumberField("parkingCount", t.parkingCount)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
        }
    }

}
