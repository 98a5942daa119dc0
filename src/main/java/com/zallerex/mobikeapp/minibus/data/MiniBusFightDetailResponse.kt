/*
 * Wraps a single MiniBusFightDetail as a response body, reading and writing it under the "data"
 * key. Parsing follows the same token walk as MiniBusFightDetail.parse and hands the nested value
 * to it. As a result, a missing or non-object "data" leaves the empty detail in place.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusFightDetailResponse(@JvmField val fightDetail: MiniBusFightDetail) : Serializable {

    // The companion doubles as the JSON parser/serializer; the detail is stored under "data".
    companion object : f<MiniBusFightDetailResponse>() {
        override fun getEmpty(): MiniBusFightDetailResponse = empty
        @JvmField val empty: MiniBusFightDetailResponse = MiniBusFightDetailResponse(MiniBusFightDetail.empty)

        override fun parse(jp: JsonParser): MiniBusFightDetailResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // Kept when "data" is absent, e.g. parsing {} yields a response wrapping
            // MiniBusFightDetail.empty.
            var fightDetail = MiniBusFightDetail.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> fightDetail = MiniBusFightDetail.parse(jp)
                    else -> e.a(fieldName, MiniBusFightDetailResponse)
                }
                // MiniBusFightDetail.parse already stops on its own closing brace, so this only
                // matters for other keys whose nested value was not read.
                jp.skipChildren()
            }
            return MiniBusFightDetailResponse(fightDetail)
        }

        override fun serializeFields(t: MiniBusFightDetailResponse, jg: JsonGenerator) {
            // The name must precede the nested serialize call, which writes the detail as this
            // field's value.
            jg.writeFieldName("data");
            MiniBusFightDetail.serialize(t.fightDetail, jg, true);
        }

    }
}
