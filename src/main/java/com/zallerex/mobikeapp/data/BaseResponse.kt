/*
 * Carries a numeric code, an optional message and a list of warnings, which its companion parses
 * from and writes to JSON. Both directions use the same keys and the same adapters: the message
 * goes through nullOrNonEmptyString and the warnings through WarnMessage.arrayAdapter().
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BaseResponse(val code: Int, val message: String?, val warnMessages: List<WarnMessage>) : Serializable {
    companion object : f<BaseResponse>() {

        /**
         * Code 0, no message and no warnings; non-object input also parses to this.
         */
        @JvmField val empty = BaseResponse(0, null, emptyList())

        override fun getEmpty(): BaseResponse {
            return empty
        }

        override fun parse(jp: JsonParser): BaseResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var code = 0
            var message: String? = null
            var warnMessages: List<WarnMessage> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = nullOrNonEmptyString.parse(jp)
                    "warnMessages" -> warnMessages = WarnMessage.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, BaseResponse.Companion)
                }
                // Keeps the loop aligned on field names after an object or array value.
                jp.skipChildren()
            }
            return BaseResponse(code, message, warnMessages)
        }

        /**
         * Writes the three fields only, without the object's braces.
         */
        override fun serializeFields(t: BaseResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("message")
            nullOrNonEmptyString.serialize(t.message, jg, true)
            jg.writeFieldName("warnMessages")
            WarnMessage.arrayAdapter().serialize(t.warnMessages, jg, true)
        }
    }
}
