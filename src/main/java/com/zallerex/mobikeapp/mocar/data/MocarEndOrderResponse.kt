/*
 * Wraps end-of-order data under the key "data" and passes that value to the data class's own
 * companion for reading and writing. A missing, null or non-object "data" leaves the nested empty
 * instance in place.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarEndOrderResponse(
    val data: MocarEndOrderData
) : Serializable {

    companion object : f<MocarEndOrderResponse>() {

        private val empty = MocarEndOrderResponse(MocarEndOrderData.getEmpty())

        override fun getEmpty(): MocarEndOrderResponse = empty

        override fun parse(jp: JsonParser): MocarEndOrderResponse {
            // Any non-object top level returns the shared empty response.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return getEmpty()
            }
            var data = MocarEndOrderData.getEmpty()
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                val fieldName = jp.currentName
                // The parser must be on the value's first token before the nested parse, which
                // also checks for START_OBJECT.
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = MocarEndOrderData.parse(jp)
                    else -> e.a.a(fieldName, MocarEndOrderResponse)
                }
                // After the nested parse the parser sits on the inner END_OBJECT, so this skip is
                // a no-op. After an unknown array or object value it skips that value to its end.
                jp.skipChildren()
            }
            return MocarEndOrderResponse(data)
        }

        override fun serializeFields(t: MocarEndOrderResponse, jg: JsonGenerator) {
            // The field name is written first, and the nested call then writes the value under it.
            jg.writeFieldName("data")
            MocarEndOrderData.serialize(t.data, jg, true)
        }

    }

}
