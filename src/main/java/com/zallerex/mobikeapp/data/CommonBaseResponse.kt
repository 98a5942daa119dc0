/*
 * Reads and writes, with the Jackson streaming API, a JSON object holding an integer "code" and a
 * string "message". Missing fields default to 0 and "". A value that is not an object yields the
 * shared empty instance.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class CommonBaseResponse(@JvmField val code: Int, @JvmField val message: String) : Serializable {
    companion object: f<CommonBaseResponse>(){
        override fun getEmpty() = empty
        @JvmField val empty: CommonBaseResponse = CommonBaseResponse(0, "")
        /**
         * The parser must be on the object's START_OBJECT. Fields may come in any order, and a
         * repeated key keeps its last value.
         */
        override fun parse(jp: JsonParser): CommonBaseResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""

            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                // valueAsInt turns "12" into 12 and gives 0 for values it cannot convert, such as
                // null. getValueAsString("") gives "" for null, objects and arrays.
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }

                // Without this, an object value such as "message": {"a":1} would leave its inner
                // tokens to be read as fields of this object.
                jp.skipChildren()
            }
            return CommonBaseResponse(code, message)
        }

        /**
         * Writes the same two keys that parse reads.
         */
        override fun serializeFields(t: CommonBaseResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
        }
    }
}
