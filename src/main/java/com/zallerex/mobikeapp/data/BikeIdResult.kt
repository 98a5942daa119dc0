/*
 * Wraps a numeric code and a nested BikeIdData object, parsing and writing both with Jackson's
 * streaming API. The data key is handed to BikeIdData's own parse while the parser sits on the
 * nested START_OBJECT. The nested parse consumes through its END_OBJECT, and this loop resumes at
 * the next key.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BikeIdResult(val code: Int, val data: BikeIdData) : Serializable {
    companion object : f<BikeIdResult>() {
        override fun getEmpty() = empty
        @JvmField val empty: BikeIdResult = BikeIdResult(0, BikeIdData.empty)

        override fun parse(jp: JsonParser): BikeIdResult {
            // anything other than an object is skipped and read as the empty value
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            // A missing data key falls back to BikeIdData.empty, so data is never null. A
            // non-object value such as "data":null also yields that empty value, because the
            // nested parse rejects it.
            var data = BikeIdData.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "data" -> data = BikeIdData.parse(jp)
                    else -> e.a(fieldName, this)
                }
                // After BikeIdData.parse the parser rests on a closing token, where skipChildren
                // does nothing; it only matters for keys with structured values that no branch
                // consumed.
                jp.skipChildren()
            }
            return BikeIdResult(code, data)
        }

        override fun serializeFields(t: BikeIdResult, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // The key is written here and the nested value by BikeIdData's serializer, mirroring
            // how parse delegates the data key.
            jg.writeFieldName("data")
            BikeIdData.serialize(t.data, jg, true)
        }
    }
}
