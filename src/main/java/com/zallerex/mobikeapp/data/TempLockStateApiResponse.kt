/*
 * Unwraps an envelope object whose data key holds a temp lock state, handing the inner object to
 * TempLockStateApi for parsing and writing. A missing data key, or an input that is not an object,
 * leaves the inner value as TempLockStateApi.empty with status 0.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TempLockStateApiResponse(val data: TempLockStateApi) : Serializable {
    companion object : f<TempLockStateApiResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = TempLockStateApiResponse(data = TempLockStateApi.empty)

        override fun parse(jp: JsonParser): TempLockStateApiResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data = TempLockStateApi.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // The nested parse returns with the parser on the inner END_OBJECT. The
                // skipChildren below then does nothing, and the loop resumes at the next outer
                // key.
                when (fieldName) {
                    "data" -> data = TempLockStateApi.parse(jp)
                    else -> e.a(fieldName, TempLockStateApiResponse)
                }
                jp.skipChildren()
            }
            return TempLockStateApiResponse(data)
        }

        override fun serializeFields(t: TempLockStateApiResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            // Writes the inner object through TempLockStateApi's serializer, so the nested key
            // stays tempStatus.
            TempLockStateApi.serialize(t.data, jg, true)
        }
    }
}
