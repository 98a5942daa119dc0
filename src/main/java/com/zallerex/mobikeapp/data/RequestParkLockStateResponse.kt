/*
 * Models a park lock state reply with a numeric code, a message and a nested
 * RequestParkLockStateObject under the JSON key object, read and written with Jackson. parse
 * accepts the keys in any order and hands the nested object to RequestParkLockStateObject.parse.
 * serializeFields writes code, message and then object.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RequestParkLockStateResponse(
        val code: Int,
        val message: String,
        val data: RequestParkLockStateObject
        ) : Serializable {

    companion object : f<RequestParkLockStateResponse>() {

        /**
         * This default has code 0, an empty message and a payload with status 0. It is returned
         * when parse meets a non-object value.
         */
        @JvmField val empty = RequestParkLockStateResponse(
                0, "",
                RequestParkLockStateObject.getEmpty()
        )

        override fun getEmpty(): RequestParkLockStateResponse {
            return empty
        }

        override fun parse(jp: JsonParser): RequestParkLockStateResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var code = 0
            var message = ""
            // Without an object key, the payload stays at the shared empty instance, so data is
            // never null.
            var data = RequestParkLockStateObject.getEmpty()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    "object" -> data = RequestParkLockStateObject.parse(jp)
                    else -> e.a(fieldName, RequestParkLockStateResponse.Companion)
                }
                // Steps over an object or array given for code or message. It does nothing on the
                // closing brace where the nested parse stops.
                jp.skipChildren()
            }
            return RequestParkLockStateResponse(code, message, data)
        }

        override fun serializeFields(t: RequestParkLockStateResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("object")
            RequestParkLockStateObject.serialize(t.data, jg, true)
        }

    } // companion

} // class
