/*
 * Parses and writes a response that holds an integer code and a TrackLocation under "data",
 * passing the nested object to TrackLocation's companion in both directions. Non-object input
 * yields empty, whose data is TrackLocation.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TrackLocationResponse(
    val code: Int,
    val data: TrackLocation,
) : Serializable {
    companion object : f<TrackLocationResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = TrackLocationResponse(0, TrackLocation.empty)

        override fun parse(jp: JsonParser): TrackLocationResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            // If "data" is missing or its value is not an object, data ends up as
            // TrackLocation.empty, because TrackLocation.parse returns empty for non-object
            // tokens.
            var data = TrackLocation.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "data" -> data = TrackLocation.parse(jp)
                    else -> e.a(fieldName, TrackLocationResponse)
                }
                jp.skipChildren()
            }
            return TrackLocationResponse(code, data)
        }

        override fun serializeFields(t: TrackLocationResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("data")
            TrackLocation.serialize(t.data, jg, true)
        }
    }
}
