/*
 * Wraps a PenaltyAmountInfo under a "data" key and hands parsing and writing of the inner object
 * to PenaltyAmountInfo's own companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class PenaltyAmountResponse(
    val data: PenaltyAmountInfo
) : Serializable {
    companion object : f<PenaltyAmountResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: PenaltyAmountResponse = PenaltyAmountResponse(PenaltyAmountInfo.empty)

        override fun parse(jp: JsonParser): PenaltyAmountResponse {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty;
            }
            // Stays PenaltyAmountInfo.empty when the response has no "data" field.
            var data: PenaltyAmountInfo = PenaltyAmountInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "data" -> {data = PenaltyAmountInfo.parse(jp)} else -> {e.a(fieldName, this)}
                }
                // After a nested parse the parser sits on the inner END_OBJECT, where skipChildren
                // does nothing, so the loop resumes at the next outer field.
                jp.skipChildren()
            }
            return PenaltyAmountResponse(data)
        }

        /**
         * The "data" name is written first, so the nested object's value must follow it directly.
         */
        override fun serializeFields(t: PenaltyAmountResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            PenaltyAmountInfo.serialize(t.data, jg, true)
        }
    }

}
