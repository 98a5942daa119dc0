/*
 * Reads and writes an unlock response made of an int "code" and a SpockBLEResult. Members may come
 * in any order, missing ones keep their defaults, and a repeated key keeps its last value.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockUnlockResponse(
    val code: Int,
    val data: SpockBLEResult
) : Serializable {

    companion object : f<SpockUnlockResponse>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): SpockUnlockResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code: Int = 0
            var data: SpockBLEResult = SpockBLEResult.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    // the result is sent under the "object" key
                    "object" -> data = SpockBLEResult.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return SpockUnlockResponse(code, data)
        }

        @JvmField val empty: SpockUnlockResponse = SpockUnlockResponse(0, SpockBLEResult.empty)

        override fun serializeFields(t: SpockUnlockResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // Writing "object" here matches the key that parse reads, so output fed back to parse
            // finds the result. SpockTempResponse uses "data" for the same type.
            jg.writeFieldName("object")
            SpockBLEResult.serialize(t.data, jg, true)
        }
    }
}
