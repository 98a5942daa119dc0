/*
 * Reads and writes the sign-in envelope with Jackson's streaming API; the "object" value is parsed
 * and written by LoginInfo's companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The answer of a sign-in: the result code, the server's message and the session under "object".
 */
data class LoginResponse(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val data: LoginInfo
) : Serializable {

    companion object : f<LoginResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = LoginResponse(0, "", LoginInfo.empty)

        override fun parse(jp: JsonParser): LoginResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""
            // A missing or non-object "object" leaves LoginInfo.empty, so the session has a blank
            // token and user id.
            var data = LoginInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Puts the parser on the value's first token, the position LoginInfo.parse
                // expects.
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    "object" -> data = LoginInfo.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // Skips the nested values of unknown fields; after the session's own END_OBJECT it
                // does nothing.
                jp.skipChildren()
            }
            return LoginResponse(code, message, data)
        }

        override fun serializeFields(t: LoginResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            // Only the key is written here; LoginInfo writes the value itself.
            jg.writeFieldName("object")
            LoginInfo.serialize(t.data, jg, true)
        }
    }
}
