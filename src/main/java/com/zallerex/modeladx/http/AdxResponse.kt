/*
 * Wraps an AdxData under a single "data" key to form the top-level response envelope; parsing and
 * writing both hand the nested object to AdxData's companion.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class AdxResponse(
    @JvmField val data: AdxData
) : Serializable {
    companion object : f<AdxResponse>() {
        /**
         * Built from AdxData's shared empty instance, so a missing or non-object "data" yields the
         * same empty payload as a failed top-level parse.
         */
        private val empty = AdxResponse(AdxData.getEmpty())

        override fun getEmpty(): AdxResponse = empty

        override fun parse(jp: JsonParser): AdxResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var data = AdxData.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = AdxData.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After AdxData.parse the parser already sits on the nested END_OBJECT, so this
                // skip does nothing there and the loop moves on to the next key.
                jp.skipChildren()
            }
            return AdxResponse(data)
        }

        override fun serializeFields(t: AdxResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            AdxData.serialize(t.data, jg, true)
        }
    }
}
