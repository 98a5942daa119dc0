/*
 * Wraps a BikeRideStateData under a "data" key and converts it to and from JSON with Jackson's
 * streaming API. parse walks the object's fields and hands the "data" value to
 * BikeRideStateData.parse. If the key is absent, the result keeps BikeRideStateData's empty value.
 * Input that is not an object yields the shared empty instance.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class BikeRideStateDataResponse(val data: BikeRideStateData) : Serializable {
    companion object : f<BikeRideStateDataResponse>() {
        @JvmField val empty = BikeRideStateDataResponse(data = BikeRideStateData.getEmpty())

        override fun getEmpty() = empty

        override fun serializeFields(t: BikeRideStateDataResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            BikeRideStateData.serialize(t.data, jg, true)
        }

        override fun parse(jp: JsonParser): BikeRideStateDataResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var field_data = BikeRideStateData.getEmpty()

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> {
                        field_data = BikeRideStateData.parse(jp)
                    }

                    else -> e.a(fieldName, BikeRideStateDataResponse)
                }
                // If an unhandled value is an object or array still open, skipChildren jumps past
                // it so the loop resumes at the next field name; on a scalar it does nothing.
                jp.skipChildren()
            }
            return BikeRideStateDataResponse(
                data = field_data
            )
        }
    }

}
