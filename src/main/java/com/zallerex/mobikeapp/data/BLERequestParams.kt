/*
 * Carries a coordinate pair and five string fields. Its companion maps them to and from a flat
 * JSON object: parsing matches keys in any order, serialization writes them in constructor order,
 * and getEmpty supplies an instance with empty strings and zero coordinates.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BLERequestParams(
        @JvmField val orderId: String,
        @JvmField val bikeId: String,
        @JvmField val latitude: Double,
        @JvmField val longitude: Double,
        @JvmField val macAddress: String,
        @JvmField val commandData: String,
        @JvmField val bleType: String
) : Serializable {
    companion object : f<BLERequestParams>() {

        override fun parse(jp: JsonParser): BLERequestParams {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // These are the defaults for keys the input lacks; zero coordinates cannot be told
            // apart from a real position at 0,0.
            var orderId = ""
            var bikeId = ""
            var macAddress = ""
            var commandData = ""
            var bleType = ""
            var latitude = 0.0
            var longitude = 0.0
            // Each pass reads one field name, advances to its value and dispatches on the name, so
            // key order in the input does not matter and a repeated key keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "commandData" -> commandData = jp.getValueAsString("")
                    "latitude" -> latitude = jp.valueAsDouble
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    "orderId" -> orderId = jp.getValueAsString("")
                    "bleType" -> bleType = jp.getValueAsString("")
                    "longitude" -> longitude = jp.valueAsDouble
                    "macAddress" -> macAddress = jp.getValueAsString("")
                    // field this class does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            // The arguments follow the constructor order rather than the order of the branches,
            // with latitude and longitude between bikeId and macAddress.
            return BLERequestParams(orderId, bikeId, latitude, longitude, macAddress, commandData, bleType)
        }

        override fun serializeFields(t: BLERequestParams, jg: JsonGenerator) {
            jg.writeStringField("orderId", t.orderId)
            jg.writeStringField("bikeId", t.bikeId)
            jg.writeNumberField("latitude", t.latitude)
            jg.writeNumberField("longitude", t.longitude)
            jg.writeStringField("macAddress", t.macAddress)
            jg.writeStringField("commandData", t.commandData)
            jg.writeStringField("bleType", t.bleType)
        }

        override fun getEmpty(): BLERequestParams
             = emptyParams

        private val emptyParams: BLERequestParams = BLERequestParams(
                "", "", 0.0, 0.0, "", "", ""
        )
    }
}
