/*
 * Converts between a JSON object whose "data" field holds a RedPoint4Message and this response,
 * using Jackson's streaming parser and generator. The companion's parse, getEmpty and
 * serializeFields overrides forward to parseResponse, getEmptyResponse and serializeValue. Parsing
 * must start with the parser on the object's opening token. Serializing writes only the field name
 * and value, never the object's own start or end tokens.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class RedPoint4MessageResponse (@JvmField val data : RedPoint4Message) : Serializable {

    companion object : f<RedPoint4MessageResponse>() {

        /**
         * Built once, so every empty result is this same instance.
         */
        private val empty = RedPoint4MessageResponse(RedPoint4Message.emptyValue())

        fun getEmptyResponse() : RedPoint4MessageResponse = empty

        fun parseResponse(jp: JsonParser): RedPoint4MessageResponse {
            // anything but an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) { jp.skipChildren(); return getEmptyResponse() }
            // Stays the empty message when the object has no data field, so input {} yields the
            // empty message.
            var d: RedPoint4Message = RedPoint4Message.emptyValue()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value, where the branch below starts reading.
                jp.nextToken()
                when (fieldName) {
                    "data" -> d = RedPoint4Message.parseBody(jp)
                    else -> e.a(fieldName, this)
                }
                // If a value was left on its opening brace or bracket, this jumps to the matching
                // close so the next pass lands on a field name; after a scalar it does nothing.
                jp.skipChildren()
            }
            return RedPoint4MessageResponse (d)
        }

        override fun parse(jp: JsonParser): RedPoint4MessageResponse? = parseResponse(jp)

        override fun getEmpty(): RedPoint4MessageResponse? = getEmptyResponse()

        override fun serializeFields(t: RedPoint4MessageResponse, jg: JsonGenerator) {
            serializeValue(t, jg)
        }

        protected fun serializeValue(t : RedPoint4MessageResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            RedPoint4Message.serialize(t.data, jg, true)
        }
    }
}
