/*
 * Converts a JSON object whose "data" key holds a list of SpockFenceInfo to and from this response
 * type, with an empty list as the fallback. parse needs the parser on START_OBJECT and reads one
 * member on each pass of its loop. serializeFields writes that member back and opens no object of
 * its own.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockFenceInfoResponse(
    val data: List<SpockFenceInfo>
) : Serializable {
    companion object : f<SpockFenceInfoResponse>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): SpockFenceInfoResponse {
            // Any other token, such as VALUE_NULL or an array, yields the shared empty instance.
            // skipChildren moves past an array so the parser stops on its END_ARRAY.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var data: List<SpockFenceInfo> = kotlin.collections.listOf<SpockFenceInfo>()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = SpockFenceInfo.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, this)
                }
                // For a key that isn't recognised, the value may still sit on START_OBJECT or
                // START_ARRAY, and this skips it.
                jp.skipChildren()
            }
            return SpockFenceInfoResponse(data)
        }
        
        @JvmField val empty: SpockFenceInfoResponse = SpockFenceInfoResponse(emptyList())
    
        override fun serializeFields(t: SpockFenceInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            SpockFenceInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }
}
