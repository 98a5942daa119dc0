/*
 * Reads and writes the top-level JSON envelope of an order status reply, keeping only the object
 * under "data" as an OrderStatusInfo that class parses itself. The companion's shared empty
 * instance is returned for non-object input and kept when "data" is missing; serializeFields
 * writes the "data" key back, so parse reads what it writes.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusOrderStatusResponse (
        @JvmField val orderStatus: OrderStatusInfo
) : Serializable {

    companion object : f<MiniBusOrderStatusResponse>() {
        override fun getEmpty(): MiniBusOrderStatusResponse = empty
        @JvmField val empty = MiniBusOrderStatusResponse(OrderStatusInfo.empty)

        override fun parse(jp: JsonParser): MiniBusOrderStatusResponse {
            // Precondition: the parser must already sit on START_OBJECT, and a JSON null, a scalar
            // or a whole array is skipped and yields empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var orderStatus = OrderStatusInfo.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    // the order status arrives under the "data" key
                    "data" -> orderStatus = OrderStatusInfo.parse(jp)
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusOrderStatusResponse)
                }
                jp.skipChildren()
            }
            return MiniBusOrderStatusResponse(orderStatus)
        }

        override fun serializeFields(t: MiniBusOrderStatusResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            OrderStatusInfo.serialize(t.orderStatus, jg, true)
        }
    }
}
