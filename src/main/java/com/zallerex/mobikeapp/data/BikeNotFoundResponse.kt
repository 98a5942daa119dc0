/*
 * Wraps a BikeNotFound result in a code/data/message envelope. Parsing hands the "data" value to
 * BikeNotFound.parse, which reads it in place, and writing hands it to BikeNotFound.serialize
 * under the "data" key. Missing keys fall back to 0, the empty BikeNotFound and an empty message.
 * Non-object input returns the shared empty envelope.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BikeNotFoundResponse(
    val code: Int,
    val data: BikeNotFound,
    val message: String
) : Serializable {

    companion object : f<BikeNotFoundResponse>() {
        @JvmField val empty = BikeNotFoundResponse(0, BikeNotFound.getEmpty(), "")
        override fun getEmpty(): BikeNotFoundResponse = empty

        override fun parse(jp: JsonParser): BikeNotFoundResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var code = 0
            // Defaults to the shared empty instance, so a response without "data" reads as reply
            // false.
            var data = BikeNotFound.getEmpty()
            var message = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "data" -> data = BikeNotFound.parse(jp)
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // BikeNotFound.parse leaves the parser on the nested END_OBJECT, so this step only
                // acts on unhandled keys with object or array values. It also acts on a "message"
                // value that is an object, for which getValueAsString has already given the empty
                // default.
                jp.skipChildren()
            }
            return BikeNotFoundResponse(
                code,
                data,
                message,
            )
        }

        override fun serializeFields(t: BikeNotFoundResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("data")
            BikeNotFound.serialize(t.data, jg, true)
            jg.writeStringField("message", t.message)
        }
    }
}
