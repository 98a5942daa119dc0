/*
 * Maps one past ride between JSON and an immutable value. The companion's parse reads an object
 * token by token into local defaults and builds the trip at the end, while serializeFields writes
 * the same eight keys back, so a trip survives a round trip unchanged. Keys and property names
 * differ: the JSON key "ridingtime" feeds rideDurationInMinute, while "times" feeds ridingTime.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class HistoryTrip(
    val orderId: String,
    val bikeId: String,
    val ridingTime: Long,
    val rideDurationInMinute: String,
    val carbonEmission: Double,
    val rideCost: Double,
    val rideDistance: Double,
    val country: Int
) : Serializable {

    companion object : f<HistoryTrip>() {
        /**
         * Shared fallback returned whenever the input is not an object; its blank strings and
         * zeros match the defaults parse uses for absent keys.
         */
        @JvmField val empty = HistoryTrip("", "", 0, "", 0.0, 0.0, 0.0, 0)

        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): HistoryTrip {
            // Parse expects the parser to sit on the object's opening token; anything else, such
            // as a JSON null or an array, is skipped whole and yields the shared empty trip rather
            // than an error.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var orderId = ""
            var bikeId = ""
            var ridingTime = 0L
            var rideDurationInMinute = ""
            var country = 0
            var carbonEmission = 0.0
            var rideCost = 0.0
            var rideDistance = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Advance from the field name onto its value so the value getters below read the
                // value and not the name.
                jp.nextToken()
                when (fieldName) {
                    "ridingtime" -> rideDurationInMinute = jp.getValueAsString("")
                    "orderid" -> orderId = jp.getValueAsString("")
                    "bikeid" -> bikeId = jp.getValueAsString("")
                    "carbon" -> carbonEmission = jp.valueAsDouble
                    "cost" -> rideCost = jp.valueAsDouble
                    "times" -> ridingTime = jp.valueAsLong
                    "distance" -> rideDistance = jp.valueAsDouble
                    "country" -> country = jp.valueAsInt
                    else -> e.a(fieldName, HistoryTrip)
                }
                // skip whatever is left of the current value
                jp.skipChildren()
            }
            return HistoryTrip(orderId, bikeId, ridingTime, rideDurationInMinute, carbonEmission, rideCost, rideDistance, country)
        }

        override fun serializeFields(t: HistoryTrip, jg: JsonGenerator) {
            jg.writeStringField("orderid", t.orderId)
            jg.writeStringField("bikeid", t.bikeId)
            jg.writeNumberField("times", t.ridingTime)
            jg.writeStringField("ridingtime", t.rideDurationInMinute)
            jg.writeNumberField("carbon", t.carbonEmission)
            jg.writeNumberField("cost", t.rideCost)
            jg.writeNumberField("distance", t.rideDistance)
            jg.writeNumberField("country", t.country)
        }
    }
}
