/*
 * Wraps ForceLockData under a "data" key. parse walks the object's members and hands the "data"
 * value to ForceLockData.parse, and serializeFields writes the key followed by that nested object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ForceLockResponse (
    val data: ForceLockData
): Serializable {
    companion object : f<ForceLockResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: ForceLockResponse = ForceLockResponse(ForceLockData.empty)

        override fun parse(jp: JsonParser): ForceLockResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data: ForceLockData? = null
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value, so nested parsers find the value's
                // first token as their current token.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = (ForceLockData.parse(jp))
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            // "data": null reaches ForceLockData.parse as a null token and comes back as
            // ForceLockData.empty, the same result as a missing key.
            return ForceLockResponse(
                data = data ?: ForceLockData.empty
            )
        }

        override fun serializeFields(t: ForceLockResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            ForceLockData.serialize(t.data, jg, true)
        }
    }
}
