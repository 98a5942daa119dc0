/*
 * Reads and writes a JSON wrapper whose only known key, "data", holds a RidingParkingInfo, using
 * Jackson's streaming parser and generator. Parsing must begin with the parser on the wrapper's
 * START_OBJECT. Any other token yields the shared empty instance, and a missing "data" key leaves
 * RidingParkingInfo.empty in place.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class RidingParkingFenceResponse(val data: RidingParkingInfo) : Serializable {
    companion object : f<RidingParkingFenceResponse>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): RidingParkingFenceResponse {
            val token = jp.currentToken
            if (token != JsonToken.START_OBJECT) {
                // For a non-object value this skips a whole array, or does nothing for a scalar,
                // so the caller's parser stays aligned.
                jp.skipChildren()
                return empty
            }
            var data: RidingParkingInfo
            data = RidingParkingInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value, so the nested parse starts on that
                // value's first token.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = RidingParkingInfo.parse(jp)
                    // fields not known to this model
                    else -> e.a(fieldName, RidingParkingFenceResponse)
                }
                // Only acts when the current token still opens an object or array (such as an
                // unhandled field's object), so the next nextToken lands on a field name.
                jp.skipChildren()
            }
            return RidingParkingFenceResponse(data)
        }

        override fun serializeFields(t: RidingParkingFenceResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            RidingParkingInfo.serialize(t.data, jg, true)
        }

        private val emptyInstance = RidingParkingFenceResponse(RidingParkingInfo.empty)
        @JvmField val empty = emptyInstance
    }
}
