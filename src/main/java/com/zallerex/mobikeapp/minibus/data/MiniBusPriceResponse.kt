/*
 * Unwraps the response envelope of a fare request: the MiniBusPrice object under "data" becomes
 * realOrder, and any other top-level key is passed to e.a while its value is skipped.
 * serializeFields writes the same envelope key back, so parse can read what it writes.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusPriceResponse (
        @JvmField val realOrder: MiniBusPrice
) : Serializable {

    companion object : f<MiniBusPriceResponse>() {
        override fun getEmpty(): MiniBusPriceResponse = empty
        @JvmField val empty = MiniBusPriceResponse(MiniBusPrice.empty)

        override fun parse(jp: JsonParser): MiniBusPriceResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // This stays MiniBusPrice.empty when "data" is absent or is not an object. For
            // example, {"data":[1]} makes the inner parse skip the array and return empty.
            var realOrder = MiniBusPrice.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    // the price arrives under the "data" key
                    "data" -> realOrder = MiniBusPrice.parse(jp)
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusPriceResponse)
                }
                jp.skipChildren()
            }
            return MiniBusPriceResponse(realOrder)
        }

        override fun serializeFields(t: MiniBusPriceResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MiniBusPrice.serialize(t.realOrder, jg, true)
        }
    }
}
