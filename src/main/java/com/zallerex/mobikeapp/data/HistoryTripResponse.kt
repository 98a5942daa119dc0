/*
 * Wraps one page of trip history. Parse reads the page's "lastTimes" stamp and hands the "object"
 * array to HistoryTrip's array adapter, and serializeFields writes both keys back in the same
 * form.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class HistoryTripResponse(
    val pageTimeStamp: Long,
    val tripItems: List<HistoryTrip>
) : Serializable {

    companion object : f<HistoryTripResponse>() {
        @JvmField val empty = HistoryTripResponse(0, emptyList())

        override fun getEmpty() = empty

        override fun parse(jp: JsonParser): HistoryTripResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var pageTimeStamp = 0L
            // Stays an empty list when the "object" key is absent, so callers get no trips rather
            // than null.
            var tripItems: List<HistoryTrip> = emptyList()
            // A key repeated in the input keeps its last value, since each match overwrites the
            // local.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "lastTimes" -> pageTimeStamp = jp.valueAsLong
                    "object" -> tripItems = HistoryTrip.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, HistoryTripResponse)
                }
                // skip whatever is left of the current value
                jp.skipChildren()
            }
            return HistoryTripResponse(pageTimeStamp, tripItems)
        }

        override fun serializeFields(t: HistoryTripResponse, jg: JsonGenerator) {
            jg.writeNumberField("lastTimes", t.pageTimeStamp)
            // The field name must be written before the array adapter emits the list as its value.
            jg.writeFieldName("object")
            HistoryTrip.arrayAdapter().serialize(t.tripItems, jg, true)
        }
    }
}
