/*
 * Reads and writes an upload result as a JSON object with a numeric code, an optional integer data
 * value and a message, using Jackson's streaming parser and generator. The companion's parse walks
 * the object one field at a time, serializeFields writes the same three names back, and the shared
 * empty instance is returned for input that is not an object.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.d

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class UploadResponse(
    val code: Int,
    val data: Int?,
    val message: String): Serializable {
    companion object : f<UploadResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = UploadResponse(0, null,"")

        override fun parse(jp: JsonParser): UploadResponse {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0 
            var data: Int? = null 
            var message = ""
            // Each pass stands on a field name, and the next call moves to its value; for example
            // {"code":200,"message":"ok"} yields UploadResponse(200, null, "ok").
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "code" -> code = jp.valueAsInt
                    "data" -> data = d.g().nullAdapter().parse(jp)
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Steps over any object or array value left unread, so the following nextToken
                // lands on a field name or the closing brace.
                jp.skipChildren()
            }
            return UploadResponse(code, data, message)
        }

        override fun serializeFields(t: UploadResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // A null data is left out of the output entirely, and parsing that output back leaves
            // data null again.
            if (t.data != null) {
                jg.writeFieldName("data")
                d.g().serialize(t.data, jg, true)
            }
            jg.writeStringField("message", t.message)
        }
    }
}
