/*
 * Unwraps a response whose payload sits under a "data" key, passing that object to TermOfService's
 * parser and writing it back the same way.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class TermOfServiceResponse (
    @JvmField val data: TermOfService
) : Serializable {
    companion object : f<TermOfServiceResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: TermOfServiceResponse = TermOfServiceResponse(TermOfService.empty)
        override fun parse(jp: JsonParser): TermOfServiceResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // This stays TermOfService.empty when the key is absent or its value is not an object,
            // so data is never null.
            var data: TermOfService = TermOfService.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> {
                        data = TermOfService.parse(jp)
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                // TermOfService.parse stops on its own END_OBJECT, where this call does nothing.
                // It only matters for an unknown key whose value is an object or array.
                jp.skipChildren()
            }
            return TermOfServiceResponse(data)
        }

        override fun serializeFields(t: TermOfServiceResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            TermOfService.serialize(t.data, jg, true)
        }
    }
}
