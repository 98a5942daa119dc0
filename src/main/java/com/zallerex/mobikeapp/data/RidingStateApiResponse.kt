/*
 * Wraps one RidingStateApi for JSON. The JSON key is "object" while the Kotlin property is named
 * data, and parse and serializeFields must agree on that key.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RidingStateApiResponse(@JvmField val data: RidingStateApi) : Serializable {

    companion object : f<RidingStateApiResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: RidingStateApiResponse = RidingStateApiResponse(RidingStateApi.empty)

        override fun parse(jp: JsonParser): RidingStateApiResponse {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // If "object" is absent, data stays RidingStateApi.empty, matching the empty response.
            var data: RidingStateApi = RidingStateApi.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "object" -> {
                        // The nested parse ends on its own END_OBJECT, so the skipChildren below
                        // does nothing here and only skips values under unknown keys.
                        data = RidingStateApi.parse(jp)
                    }
                    else -> {
                        e.a(fieldName, RidingStateApiResponse.Companion)
                    }
                }
                jp.skipChildren()
            }
            return RidingStateApiResponse(data)
        }

        override fun serializeFields(t: RidingStateApiResponse, jg: JsonGenerator) {
            jg.run {
                writeFieldName("object")
                RidingStateApi.serialize(t.data, jg, true)
            }
        }
    }

}
