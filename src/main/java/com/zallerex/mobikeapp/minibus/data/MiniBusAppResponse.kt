/*
 * Wraps the response envelope whose "data" field holds a MiniBusApp. Every other field name goes
 * to e.a, and its value is skipped if it is an object or array. Both parsing and writing go
 * through MiniBusApp's companion for the payload.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.IOException
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusAppResponse(
        // Read from and written to the JSON field "data"
        @JvmField val app: MiniBusApp
) : Serializable {

    companion object : f<MiniBusAppResponse>() {
        /**
         * Wraps MiniBusApp's shared empty value, so a response with no "data" equals this one.
         */
        private val empty = MiniBusAppResponse(MiniBusApp.getEmpty())

        override fun getEmpty(): MiniBusAppResponse {
            return empty
        }

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): MiniBusAppResponse {
            // Not a JSON object: fall back to the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Stays the empty MiniBusApp when "data" is missing or is not an object.
            var app: MiniBusApp = MiniBusApp.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> app = MiniBusApp.parse(jp)
                    // Unknown field
                    else -> e.a(fieldName, MiniBusAppResponse)
                }
                // For an unknown field that holds an object, this skips the whole object before
                // the next field.
                jp.skipChildren()
            }
            return MiniBusAppResponse(app)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: MiniBusAppResponse, jg: JsonGenerator) {
            // Only the payload is written, under the name "data", which is the one field parse
            // reads.
            jg.writeFieldName("data")
            MiniBusApp.serialize(t.app, jg, true)
        }
    }

}
