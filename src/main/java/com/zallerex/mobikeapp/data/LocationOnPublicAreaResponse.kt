/*
 * Holds a reply made of a code, a message and an integer data value, and reads or writes it as a
 * JSON object through Jackson's streaming API. It follows the same pattern of local defaults, a
 * key loop and field-only writing.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.IOException
import java.io.Serializable

data class LocationOnPublicAreaResponse(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val data: Int
):Serializable{

    companion object : f<LocationOnPublicAreaResponse>() {

        @JvmField val empty = LocationOnPublicAreaResponse(0, "", 0)

        override fun getEmpty(): LocationOnPublicAreaResponse = empty

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): LocationOnPublicAreaResponse {
            // Non-object input, including null, yields the shared empty instance (0, "", 0).
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren(); return getEmpty()
            }

            var code = 0
            var message: String = ""
            var data = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // move from the field name to its value
                jp.nextToken()
                // A missing or non-numeric data value becomes 0, which cannot be told apart from a
                // real 0.
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    "data" -> data = jp.valueAsInt

                    else -> e.a(fieldName, LocationOnPublicAreaResponse)
                }
                // Skips the nested value of an unknown key, so the next token is a field name or
                // the closing brace.
                jp.skipChildren()
            }
            return LocationOnPublicAreaResponse(code, message, data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: LocationOnPublicAreaResponse, jg: JsonGenerator) {
            // Writes fields only, so the caller opens and closes the object.
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeNumberField("data", t.data)
        }
    }
}
