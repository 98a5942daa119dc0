package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.JsonAdapter

/**
 * Response wrapping a list of fence entries; a missing "data" key leaves it as an empty list.
 */
data class SpockFenceInfoResponse(
    val data: List<SpockFenceInfo>
) : Serializable {
    companion object : JsonAdapter<SpockFenceInfoResponse>() {
        override fun parse(jp: JsonParser): SpockFenceInfoResponse {
            // Any value that is not an object is skipped whole and the shared empty instance is
            // returned instead.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }
            var data: List<SpockFenceInfo> = kotlin.collections.listOf<SpockFenceInfo>()
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "data" -> data = SpockFenceInfo.arrayAdapter().parse(jp)
                    else -> FieldHandler.default.handle(fieldName, this)
                }
                // Runs after every field, including ones handed to the default handler, so the
                // loop always resumes on the next field name.
                jp.j()
            }
            return SpockFenceInfoResponse(data)
        }
        
        override val empty: SpockFenceInfoResponse = SpockFenceInfoResponse(emptyList())
    
        /**
         * Writes only the fields; the key read back by parse is "data", so the two must stay in
         * step.
         */
        override fun serializeFields(t: SpockFenceInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            SpockFenceInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }
}
