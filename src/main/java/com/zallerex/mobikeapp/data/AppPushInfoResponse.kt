/*
 * Holds a response with a code, a message and an in-app push payload, read from and written to
 * JSON with Jackson's streaming API. Parsing hands the value under "data" to InAppPushInfo's own
 * companion, and serialization writes it back under the same key, so both directions keep the
 * nested object's shape.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class AppPushInfoResponse(
        @JvmField val code: String,
        @JvmField val data: InAppPushInfo,
        @JvmField val msg: String
) : Serializable {
    companion object : f<AppPushInfoResponse>() {
        override fun getEmpty(): AppPushInfoResponse
             = emptyResponse

        override fun parse(jp: JsonParser): AppPushInfoResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Keys absent from the input leave these defaults, so a partial object still yields a
            // response with empty strings and the empty push info.
            var code = ""
            var data = InAppPushInfo.empty
            var msg = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.getValueAsString("")
                    "data" -> data = InAppPushInfo.parse(jp)
                    "msg" -> msg = jp.getValueAsString("")
                    // field this class does not know
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return AppPushInfoResponse(code, data, msg)
        }

        override fun serializeFields(t: AppPushInfoResponse, jg: JsonGenerator) {
            jg.writeStringField("code", t.code)
            // The field name has to be written here before InAppPushInfo.serialize writes the
            // nested value.
            jg.writeFieldName("data")
            InAppPushInfo.serialize(t.data, jg, true)
            jg.writeStringField("msg", t.msg)
        }

        private val emptyResponse: AppPushInfoResponse = AppPushInfoResponse(
                "", InAppPushInfo.empty, ""
        )
    }
}
