/*
 * Reads and writes a response with an int "code" and a SpockBLEResult under "data". parse walks
 * the object's members in any order and keeps the defaults below for any key that is missing.
 * serializeFields writes the same two keys in order.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockTempResponse(
    val code: Int,
    val data: SpockBLEResult
) : Serializable {
    companion object : f<SpockTempResponse>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): SpockTempResponse {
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
                    "data" -> data = SpockBLEResult.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // This acts only when the parser is still on START_OBJECT or START_ARRAY, as it is
                // for keys that aren't recognised. A scalar value, or a value that was parsed up
                // to its end token, is left as it is, so the next nextToken lands on a field name
                // or on END_OBJECT.
                jp.skipChildren()
            }
            return SpockTempResponse(code, data)
        }
        
        @JvmField val empty: SpockTempResponse = SpockTempResponse(0, SpockBLEResult.empty)
    
        override fun serializeFields(t: SpockTempResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("data")
            SpockBLEResult.serialize(t.data, jg, true)
        }
    }
}
