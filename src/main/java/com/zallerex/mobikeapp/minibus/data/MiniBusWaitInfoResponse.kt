/*
 * Wraps a list of order records that travel in the JSON field named data, and reads and writes
 * that list through the order type's array adapter. parse starts from an empty list, so a reply
 * with no data field, or input that is not an object, gives an empty list rather than null.
 * serializeFields writes the field name and then passes the list to the same adapter.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusWaitInfoResponse(
        // read from and written to the "data" field
        val waitLists: List<MiniBusOrderInformation>
) : Serializable {

    companion object : f<MiniBusWaitInfoResponse>() {

        private val empty = MiniBusWaitInfoResponse(emptyList())

        override fun getEmpty(): MiniBusWaitInfoResponse = empty

        override fun parse(jp: JsonParser): MiniBusWaitInfoResponse {
            if (jp.currentToken() != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var waitLists: List<MiniBusOrderInformation> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // handle each field
                when (fieldName) {
                    "data" -> {
                        // The adapter starts at the value token reached by the nextToken call
                        // above, and its result is cast to the list type the field needs.
                        waitLists = MiniBusOrderInformation.arrayAdapter().parse(jp) as List<MiniBusOrderInformation>
                    }
                    else -> {
                        // unhandled field
                        e.a.a(fieldName, this)
                    }
                }

                jp.skipChildren()
            }

            return MiniBusWaitInfoResponse(waitLists)
        }

        override fun serializeFields(t: MiniBusWaitInfoResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            MiniBusOrderInformation.arrayAdapter().serialize(t.waitLists, jg, true)
        }
    }
}
