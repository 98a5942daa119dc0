/*
 * Maps a penalty amount and a country code to and from a JSON object through Jackson's streaming
 * JsonParser and JsonGenerator. parse walks the object field by field and falls back to the shared
 * empty value when the input is not an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class PenaltyAmountInfo(val penaltyAmount: Int, val countryCode: String) : Serializable {
    companion object : f<PenaltyAmountInfo>() {
        override fun getEmpty() = empty
        /**
         * Shared instance, returned by getEmpty and for any non-object input.
         */
        @JvmField val empty: PenaltyAmountInfo = PenaltyAmountInfo(0, "")

        override fun parse(jp: JsonParser): PenaltyAmountInfo {
            // A scalar or array is consumed here (skipChildren jumps past a whole array), so the
            // caller's parser stays aligned on the next token.
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var penaltyAmount: Int = 0
            var countryCode: String = ""
            // Fields missing from the JSON keep 0 and "", and a repeated field keeps its last
            // value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()  // move to value, or START_OBJECT/START_ARRAY
                when (fieldName) {
                    "penaltyAmount" -> {penaltyAmount = jp.valueAsInt
                    }
                    "countryCode" -> {countryCode = jp.getValueAsString("")
                    }
                    else -> e.a(fieldName, this)
                }
                // skip any nested value
                jp.skipChildren()
            }
            return PenaltyAmountInfo(penaltyAmount, countryCode)
        }

        override fun serializeFields(t: PenaltyAmountInfo, jg: JsonGenerator) {
            jg.writeNumberField("penaltyAmount", t.penaltyAmount)
            jg.writeStringField("countryCode", t.countryCode)
        }
    }
}
