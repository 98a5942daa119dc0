/*
 * Wraps a FaultBikeTypeData under a "data" key for JSON conversion. parse scans the object's keys
 * and passes the data value to FaultBikeTypeData.parse, and serializeFields writes the key, then
 * delegates the value. Input that is not an object yields empty, whose data is
 * FaultBikeTypeData.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class FaultBikeTypeResponse(
    val data: FaultBikeTypeData
) : Serializable {
    companion object : f<FaultBikeTypeResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: FaultBikeTypeResponse = FaultBikeTypeResponse(FaultBikeTypeData.empty)

        override fun parse(jp: JsonParser): FaultBikeTypeResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // This stays FaultBikeTypeData.empty, with a type of 0, when the object has no data
            // key.
            var data = FaultBikeTypeData.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = FaultBikeTypeData.parse(jp)
                    // unknown field
                    else -> e.a(fieldName, this)
                }
                // This skips an unread nested value so the next step of the loop reads a key.
                jp.skipChildren()
            }
            return FaultBikeTypeResponse(data)
        }

        override fun serializeFields(t: FaultBikeTypeResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            FaultBikeTypeData.serialize(t.data, jg, true)
        }
    }
}
