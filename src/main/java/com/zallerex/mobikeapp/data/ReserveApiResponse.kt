/*
 * Wraps a ReserveApi under the JSON key "object", and parses and writes it by delegating to
 * ReserveApi's companion.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ReserveApiResponse(@JvmField val data: ReserveApi) : Serializable {
    companion object : f<ReserveApiResponse>() {
        override fun getEmpty() = empty

        @JvmField val empty: ReserveApiResponse = ReserveApiResponse(ReserveApi.empty)

        override fun parse(jp: JsonParser): ReserveApiResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Stays ReserveApi.empty when the key is missing or its value is not an object.
            var data: ReserveApi = ReserveApi.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "object" -> data = ReserveApi.parse(jp)
                    else -> e.a(fieldName, ReserveApiResponse)
                }

                // After a nested parse the parser rests on the inner END_OBJECT, where
                // skipChildren does nothing; it only matters for unread values of unknown keys.
                jp.skipChildren()
            }

            return ReserveApiResponse(
                data = data
            )
        }

        override fun serializeFields(t: ReserveApiResponse, jg: JsonGenerator) {
            // The key matches the one parse reads, so a written response parses back.
            jg.writeFieldName("object")
            ReserveApi.serialize(t.data, jg, true)
        }
    }
}
