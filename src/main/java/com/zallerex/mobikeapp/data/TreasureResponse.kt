/*
 * Unwraps a single-entry response whose "data" key holds one TreasureInfo object, and writes it
 * back under the same key, handing all nested work to TreasureInfo's companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class TreasureResponse(
    val data: TreasureInfo
) : Serializable {
    companion object : f<TreasureResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: TreasureResponse = TreasureResponse(TreasureInfo.empty)

        override fun parse(jp: JsonParser): TreasureResponse {
            // Non-object input, such as null, returns an empty response wrapping
            // TreasureInfo.empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return TreasureResponse.empty
            }

            // Stays TreasureInfo.empty when the data key is absent.
            var data: TreasureInfo = TreasureInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = TreasureInfo.parse(jp)
                    else -> e.a(fieldName, TreasureResponse)
                }
                // This does nothing after TreasureInfo.parse reads an object, since that loop
                // stops on the nested END_OBJECT; only an unknown key's object or array is
                // skipped.
                jp.skipChildren()
            }
            return TreasureResponse(data)
        }

        override fun serializeFields(t: TreasureResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            TreasureInfo.serialize(t.data, jg, true)
        }
    }
}
