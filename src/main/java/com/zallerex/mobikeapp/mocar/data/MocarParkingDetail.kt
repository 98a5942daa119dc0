/*
 * Holds the detail of one parking spot (id, name, address, coordinates and car types) and converts
 * it to and from JSON by streaming over a Jackson parser or generator. The companion's overrides
 * forward to parseValue and writeFields. parseValue reads field by field into locals seeded with
 * defaults, so absent keys end up as zero, an empty string or an empty list. Car types are handed
 * to MocarParkingCarType's array adapter in both directions.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarParkingDetail(
    val parkingId: Int,
    val parkingName: String,
    val parkingAddress: String,
    val lng: Double,
    val lat: Double,
    val carTypes: List<MocarParkingCarType>
) : Serializable {

    companion object : f<MocarParkingDetail>() {

        override fun getEmpty(): MocarParkingDetail {
            return empty
        }

        override fun parse(parser: JsonParser): MocarParkingDetail {
            return parseValue(parser)
        }

        override fun serializeFields(t: MocarParkingDetail, jg: JsonGenerator) {
            writeFields(t, jg)
        }

        /**
         * One shared instance backs both getEmpty and defaultValue, so callers receive the same
         * object each time.
         */
        private val empty: MocarParkingDetail = MocarParkingDetail(
            0, "", "", 0.0, 0.0, emptyList()
        )

        fun defaultValue(): MocarParkingDetail {
            return this.empty
        }

        fun parseValue(jp: JsonParser): MocarParkingDetail {
            // A value that is not an object, such as null or an array, is skipped whole and
            // replaced by the empty detail instead of failing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return defaultValue()
            }

            var parkingId: Int = 0
            var parkingName: String = ""
            var parkingAddress: String = ""
            var lng = 0.0
            var lat = 0.0
            var carTypes: List<MocarParkingCarType> = listOf()

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "parkingId" -> parkingId = jp.valueAsInt
                    "parkingName" -> parkingName = jp.getValueAsString("")
                    "parkingAddress" -> parkingAddress = jp.getValueAsString("")
                    "carTypes" -> {
                        carTypes = MocarParkingCarType.arrayAdapter().parse(jp)
                    }
                    "lat" -> lat = jp.valueAsDouble
                    "lng" -> lng = jp.valueAsDouble
                    else -> e.a.a(fieldName, this)
                }

                // After a scalar or a fully parsed nested value this does nothing. It matters for
                // unknown keys: an object or array under a key like "extra" is jumped over, so the
                // next pass lands on a field name.
                jp.skipChildren()
            }

            return MocarParkingDetail(parkingId, parkingName, parkingAddress, lng, lat, carTypes)
        }

        protected fun writeFields(t: MocarParkingDetail, jg: JsonGenerator) {
            jg.writeNumberField("parkingId", t.parkingId)
            jg.writeStringField("parkingName", t.parkingName)
            jg.writeStringField("parkingAddress", t.parkingAddress)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeFieldName("carTypes")
            MocarParkingCarType.arrayAdapter().serialize(t.carTypes, jg, true)
        }
    }
}
