/*
 * Reads a JSON object holding a code and a message into a LockBikeByQRResponse and writes one back
 * out. The companion's parse starts with the Jackson parser on the object's opening token and
 * walks key/value pairs until the closing token. serializeFields writes the same two keys into a
 * generator that is already inside an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LockBikeByQRResponse(
    @JvmField val code: Int,
    @JvmField val message: String
) : Serializable {

    companion object : f<LockBikeByQRResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockBikeByQRResponse(0, "")

        override fun parse(jp: JsonParser): LockBikeByQRResponse {
            // Any value that is not an object, such as null or an array, is skipped whole and
            // gives empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Keys missing from the input keep these defaults, so {"code":5} gives code 5 and
            // message ""; a repeated key keeps its last value.
            var code = 0
            var message = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    // unrecognized field
                    else -> e.a(fieldName, this)
                }
                // skipChildren only moves the parser when it is on START_OBJECT or START_ARRAY, so
                // an unread nested value is skipped whole and the next nextToken reads the
                // following key or the end.
                jp.skipChildren()
            }
            return LockBikeByQRResponse(code, message)
        }

        override fun serializeFields(t: LockBikeByQRResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
        }
    }
}
