package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.JsonAdapter

data class SpockTempResponse(
    val code: Int,
    val data: SpockBLEResult
) : Serializable {
    /**
     * Adapter for a response carrying a numeric code and a single result under "data".
     */
    companion object : JsonAdapter<SpockTempResponse>() {
        override fun parse(jp: JsonParser): SpockTempResponse {
            // A non-object value yields the shared empty response rather than failing the parse.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // Code defaults to 0 and data to the empty result when either key is absent, so
            // absence cannot be told apart from an explicit zero.
            var code: Int = 0
            var data: SpockBLEResult = SpockBLEResult.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "code" -> code = jp.K()
                    "data" -> data = SpockBLEResult.parse(jp)
                    else -> FieldHandler.default.handle(fieldName, this)
                }
                jp.j()
            }
            return SpockTempResponse(code, data)
        }
        
        override val empty: SpockTempResponse = SpockTempResponse(0, SpockBLEResult.empty)
    
        override fun serializeFields(t: SpockTempResponse, jg: JsonGenerator) {
            // The field names written here must match the keys matched in parse for a round trip
            // to work.
            jg.writeNumberField("code", t.code)
            jg.writeFieldName("data")
            SpockBLEResult.serialize(t.data, jg, true)
        }
    }
}
