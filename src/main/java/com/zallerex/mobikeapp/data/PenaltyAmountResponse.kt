package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The data field is never null. A missing or non-object "data" becomes PenaltyAmountInfo.empty.
 */
data class PenaltyAmountResponse(
    val data: PenaltyAmountInfo
) : Serializable {
    companion object : f<PenaltyAmountResponse>() {
        override val empty: PenaltyAmountResponse = PenaltyAmountResponse(PenaltyAmountInfo.empty)

        /**
         * A non-object input gives empty, and so does an object without a "data" key.
         */
        override fun parse(jp: JsonParser): PenaltyAmountResponse {
            if(jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty;
            }
            var data: PenaltyAmountInfo = PenaltyAmountInfo.empty
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when(fieldName) {
                    "data" -> {data = PenaltyAmountInfo.parse(jp)} else -> {e.a(fieldName, this)}
                }
                jp.j()
            }
            return PenaltyAmountResponse(data)
        }

        /**
         * The key written by jg.a must stay "data" to match parse.
         */
        override fun serializeFields(t: PenaltyAmountResponse, jg: JsonGenerator) {
            jg.a("data")
            PenaltyAmountInfo.serialize(t.data, jg, true)
        }
    }

}
