package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.JsonAdapter

data class SpockUnlockResponse(
    val code: Int,
    val data: SpockBLEResult
) : Serializable {

    /**
     * Same shape as the temp response, but the result is read from and written to the "object"
     * key, not "data".
     */
    companion object : JsonAdapter<SpockUnlockResponse>() {
        override fun parse(jp: JsonParser): SpockUnlockResponse {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            // Missing keys fall back to code 0 and the empty result, the same values as the empty
            // instance.
            var code: Int = 0
            var data: SpockBLEResult = SpockBLEResult.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "code" -> code = jp.K()
                    // the result is sent under the "object" key
                    "object" -> data = SpockBLEResult.parse(jp)
                    else -> FieldHandler.default.handle(fieldName, this)
                }
                jp.j()
            }
            return SpockUnlockResponse(code, data)
        }

        override val empty: SpockUnlockResponse = SpockUnlockResponse(0, SpockBLEResult.empty)

        override fun serializeFields(t: SpockUnlockResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            // Kept as "object" so that serialized output parses back through this adapter.
            jg.writeFieldName("object")
            SpockBLEResult.serialize(t.data, jg, true)
        }
    }
}
