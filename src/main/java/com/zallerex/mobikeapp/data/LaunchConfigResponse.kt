/*
 * Maps a JSON object with code, message and data fields to and from LaunchConfigResponse through
 * Jackson's streaming API, handing the nested data object to LaunchConfig's own parse and
 * serialize. Parsing walks name/value pairs until the closing brace, and fields missing from the
 * input keep 0, "" and LaunchConfig.empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LaunchConfigResponse(
    val code: Int,
    val message: String,
    val data: LaunchConfig
): Serializable {
    companion object: f<LaunchConfigResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: LaunchConfigResponse = LaunchConfigResponse(0, "", LaunchConfig.empty)

        override fun parse(jp: JsonParser): LaunchConfigResponse {
            // Any non-object value, such as null or an array, is skipped whole and yields empty
            // rather than failing.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var _code = 0
            var _message = ""
            var _data = LaunchConfig.empty

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> _code = jp.valueAsInt
                    "message" -> _message = jp.getValueAsString("")
                    "data" -> _data = LaunchConfig.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // Skips any nested object or array left unread so the next token is a field name;
                // scalars are unaffected.
                jp.skipChildren()
            }

            return LaunchConfigResponse(_code, _message, _data)
        }

        override fun serializeFields(t: LaunchConfigResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("data")
            LaunchConfig.serialize(t.data, jg, true)
        }
    }
}
