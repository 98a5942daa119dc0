/*
 * Reads and writes a JSON object holding a single bikeId string through Jackson's streaming API,
 * via the companion's parse and serializeFields.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeIdData(val bikeId: String) : Serializable {
    companion object : f<BikeIdData>() {
        override fun getEmpty() = empty
        /**
         * Matches parse's starting default, so both {} and non-object input give a value equal to
         * empty.
         */
        @JvmField val empty: BikeIdData = BikeIdData("")

        override fun parse(jp: JsonParser): BikeIdData {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var bikeId = ""
            // Stops on the closing END_OBJECT. A null or non-scalar bikeId reads as "" through
            // getValueAsString's default.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "bikeId" -> bikeId = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return BikeIdData(bikeId)
        }

        override fun serializeFields(t: BikeIdData, jg: JsonGenerator) {
            // Writes only the field; the enclosing braces are not written here.
            jg.writeStringField("bikeId", t.bikeId)
        }
    }
}
