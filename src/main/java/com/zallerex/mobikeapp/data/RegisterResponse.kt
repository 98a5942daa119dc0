package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonModelParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

/**
 * The register payload arrives under the JSON key "object", not "data".
 */
data class RegisterResponse(
        val data: RegisterInfo
        ) : Serializable {

    companion object : JsonModelParser<RegisterResponse>() {

        private val empty = RegisterResponse(
                RegisterInfo.getEmpty()
        )

        override fun getEmpty(): RegisterResponse {
            return empty
        }

        /**
         * A non-object input, or an object with no "object" key, yields the shared empty response
         * holding the empty RegisterInfo.
         */
        override fun parse(jp: JsonParser): RegisterResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            var data = RegisterInfo.getEmpty()
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "object" -> data = RegisterInfo.parse(jp)
                    else -> UnknownFieldHandler.onUnknownField(fieldName, RegisterResponse.Companion)
                }
                // Skips whatever an unknown field left unread, so the loop stays aligned on field
                // names.
                jp.j()
            }
            return RegisterResponse(data)
        }

        override fun serializeFields(t: RegisterResponse, jg: JsonGenerator) {
            jg.writeFieldName("object")
            RegisterInfo.serialize(t.data, jg, true)
        }

    } // companion

} // class
