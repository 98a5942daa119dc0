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
         * Code 0 and a null message are the defaults both for non-object input and for keys that
         * are absent.
         */
        private val empty = BaseResponse(0, null, emptyList())

        override fun getEmpty(): BaseResponse {
            return empty
        }

        override fun parse(jp: JsonParser): BaseResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            var code = 0
            var message: String? = null
            var warnMessages: List<WarnMessage> = emptyList()
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "code" -> code = jp.K()
                    "message" -> message = getNullOrNonEmptyString().parse(jp)
                    "warnMessages" -> warnMessages = WarnMessage.arrayAdapter().parse(jp)
                    else -> e.a_4.a(fieldName, BaseResponse.Companion)
                }
                jp.j()
            }
            return BaseResponse(code, message, warnMessages)
        }

        override fun serializeFields(t: BaseResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.a("message")
            // The same adapter writes the message back, keeping parse and serialize symmetric for
            // a null message.
            getNullOrNonEmptyString().serialize(t.message, jg, true)
            jg.a("warnMessages")
            WarnMessage.arrayAdapter().serialize(t.warnMessages, jg, true)
        }
    }
}
