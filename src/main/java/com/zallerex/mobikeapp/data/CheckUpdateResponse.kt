/*
 * Reads and writes, with the Jackson streaming API, a JSON object whose "object" field holds a
 * CheckUpdateInfo. A value that is not an object is skipped and yields the shared empty instance.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class CheckUpdateResponse(
        @JvmField val data: CheckUpdateInfo
) : Serializable {
    companion object : f<CheckUpdateResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: CheckUpdateResponse = CheckUpdateResponse(CheckUpdateInfo.empty)

        /**
         * The parser must be on this object's opening token. On return it sits on the matching
         * END_OBJECT.
         */
        override fun parse(jp: JsonParser): CheckUpdateResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return this.empty
            }
            // Stays CheckUpdateInfo.empty when "object" is absent, so a missing field never leaves
            // data null.
            var data: CheckUpdateInfo = CheckUpdateInfo.empty
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name to its value, so the nested parse starts on that
                // value's first token.
                jp.nextToken()

                when (fieldName) {
                    "object" -> { data = CheckUpdateInfo.parse(jp); }
                    else -> { e.a(fieldName, this); }
                }

                // Consumes any object or array value that was left unread, such as one under an
                // unknown key, so the next nextToken lands on a field name.
                jp.skipChildren()

            }

            return CheckUpdateResponse(data)
        }

        override fun serializeFields(t: CheckUpdateResponse, jg: JsonGenerator) {
            // Uses the same key that parse reads, so written output parses back into an equal
            // value.
            jg.writeFieldName("object")

            CheckUpdateInfo.serialize(t.data, jg, true)
        }
    }
}
