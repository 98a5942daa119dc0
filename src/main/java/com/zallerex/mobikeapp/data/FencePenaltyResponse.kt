/*
 * Turns a JSON object whose one known member is "data" into a FencePenaltyResponse and writes it
 * back, with the companion acting as the class's f subclass. parse must start on the value's first
 * token, and serializeFields writes only the member, not the enclosing braces.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class FencePenaltyResponse (
    val data: FencePenaltyInfo
) : Serializable {
    companion object : f<FencePenaltyResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: FencePenaltyResponse = FencePenaltyResponse(FencePenaltyInfo.empty)

        override fun parse(jp: JsonParser): FencePenaltyResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data: FencePenaltyInfo? = null
            // Repeated keys raise no error: a second "data" overwrites the first. An absent one
            // leaves null, which is replaced below by FencePenaltyInfo.empty.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = (FencePenaltyInfo.parse(jp))
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return FencePenaltyResponse(
                data = data ?: FencePenaltyInfo.empty
            )
        }

        override fun serializeFields(t: FencePenaltyResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            FencePenaltyInfo.serialize(t.data, jg, true)
        }
    }
}
