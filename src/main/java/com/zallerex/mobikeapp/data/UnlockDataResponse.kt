/*
 * Wraps a single UnlockData found under the JSON key unlockdata: parse hands that nested object to
 * UnlockData.parse, and serializeFields writes it back under the same key.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class UnlockDataResponse(
    @JvmField val unlockData: UnlockData
) :Serializable{
    companion object: f<UnlockDataResponse>() {
        override fun getEmpty(): UnlockDataResponse = empty
        @JvmField val empty = UnlockDataResponse(UnlockData.getEmpty())
        override fun parse(jp: JsonParser): UnlockDataResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            // Starts from UnlockData's empty instance, so a response without an unlockdata key
            // still yields a non-null payload with blank fields.
            var unlockData = UnlockData.getEmpty()
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                "unlockdata" -> unlockData = UnlockData.parse(jp)
                else -> e.a(fieldName, UnlockDataResponse)
                }
                // After UnlockData.parse the parser sits on the nested object's closing brace, so
                // this skip only matters for other keys' nested values.
                jp.skipChildren()
            }
            return UnlockDataResponse(unlockData)
        }
        override fun serializeFields(t: UnlockDataResponse, jg: JsonGenerator) {
            jg.writeFieldName("unlockdata")
            UnlockData.serialize(t.unlockData, jg, true);
        }
    }
}
