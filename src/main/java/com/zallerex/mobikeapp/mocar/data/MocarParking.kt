/*
 * Represents one parking site and converts it to and from JSON with Jackson's streaming API. parse
 * builds an instance from the tokens of one object, and serializeFields writes the same eight keys
 * back, so a written object parses to an equal value.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MocarParking(
    @JvmField val id: String,
    @JvmField val name: String,
    @JvmField val capacity: Int,
    @JvmField val lng: Double,
    @JvmField val lat: Double,
    @JvmField val address: String,
    @JvmField val countryCode: String,
    @JvmField val cityCode: String
) : Serializable {
    companion object : f<MocarParking>() {
        override fun getEmpty(): MocarParking = empty
        /**
         * Blank strings and zeros; parse returns this shared instance for non-object input, and a
         * parsed {} is equal to it.
         */
        @JvmField val empty: MocarParking = MocarParking("", "", 0, 0.0, 0.0, "", "", "")

        override fun parse(jp: JsonParser): MocarParking {
            // Anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var countryCode: String = ""
            var cityCode: String = ""
            var address: String = ""
            var capacity: Int = 0
            var id: String = ""
            var lat: Double = 0.0
            var lng: Double = 0.0
            var name: String = ""
            // Keys may come in any order; a missing key keeps its default and a repeated key keeps
            // its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // For null or non-scalar values getValueAsString("") gives "" and valueAsInt or
                // valueAsDouble give 0.
                when (fieldName) {
                    "countryCode" -> countryCode = jp.getValueAsString("")
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "address" -> address = jp.getValueAsString("")
                    "capacity" -> capacity = jp.valueAsInt
                    "id" -> id = jp.getValueAsString("")
                    "lat" -> lat = jp.valueAsDouble
                    "lng" -> lng = jp.valueAsDouble
                    "name" -> name = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Moves past a nested object or array value so the next token is a field name or
                // the closing brace; scalar values are left as they are.
                jp.skipChildren()
            }
            return MocarParking(id, name, capacity, lng, lat, address, countryCode, cityCode)
        }

        /**
         * Writes no braces, so the caller must already have opened an object on jg.
         */
        override fun serializeFields(t: MocarParking, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeStringField("name", t.name)
            jg.writeNumberField("capacity", t.capacity)
            jg.writeNumberField("lng", t.lng)
            jg.writeNumberField("lat", t.lat)
            jg.writeStringField("address", t.address)
            jg.writeStringField("countryCode", t.countryCode)
            jg.writeStringField("cityCode", t.cityCode)
        }
    }
}
