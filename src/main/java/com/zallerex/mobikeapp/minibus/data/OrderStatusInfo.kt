/*
 * Holds a single integer order status and maps it to and from a JSON object with one field,
 * status. parse keeps 0 when the field is absent or the input is not an object, so a missing
 * status cannot be told apart from a real 0.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class OrderStatusInfo(val status: Int) : Serializable {

    companion object : f<OrderStatusInfo>() {

        private val empty = OrderStatusInfo(0)

        override fun getEmpty(): OrderStatusInfo = empty

        override fun parse(jp: JsonParser): OrderStatusInfo {
            if (jp.currentToken() != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // ti holds the status until the closing brace. For example, {"status": 3, "x": {}}
            // gives 3, and the unknown x object is skipped further down.
            var ti = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // handle each field
                when (fieldName) {
                    "status" -> {
                        ti = jp.intValue
                    }
                    else -> {
                        // unhandled field
                        e.a.a(fieldName, this)
                    }
                }

                jp.skipChildren()
            }

            return OrderStatusInfo(ti)
        }

        override fun serializeFields(t: OrderStatusInfo, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
        }
    }
}
