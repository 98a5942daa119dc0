/*
 * Describes one stop on a route: its id, its name, the expected arrival time, the next station id,
 * its position in the list and a location. parse walks one JSON object, filling locals that
 * default to empty strings, zeros and the empty location, and builds the stop once the closing
 * brace is reached. The location is read and written through doubleArrayToLocation rather than as
 * a plain field. serializeFields writes the six fields in declaration order, without the enclosing
 * braces.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.mobikeapp.data.doubleArrayToLocation
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class StationStopList(
        val stationId: String,
        val stationName: String,
        val expectedArrivalTime: Long,
        val nextStationId: Int,
        val stationIndex: Int,
        val origin: com.zallerex.infrastructure.location.Location
) : Serializable {
    companion object : f<StationStopList>() {
        /**
         * This shared default is returned for non-object input, and its location is
         * Location.empty.
         */
        private val empty = StationStopList("", "", 0, 0, 0, com.zallerex.infrastructure.location.Location.empty)

        override fun getEmpty(): StationStopList = empty

        override fun parse(jp: JsonParser): StationStopList {
            if (jp.currentToken() != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var origin = com.zallerex.infrastructure.location.Location.empty
            var stationId = ""
            var stationName = ""
            // This value is read with longValue, so numbers beyond the Int range are kept whole.
            // The two other numeric fields use intValue.
            var expectedArrivalTime = 0L
            var nextStationId = 0
            var stationIndex = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // handle each field
                when (fieldName) {
                    "stationId" -> {
                        stationId = jp.getValueAsString("")
                    }
                    "stationName" -> {
                        stationName = jp.getValueAsString("")
                    }
                    "expectedArrivalTime" -> {
                        expectedArrivalTime = jp.longValue
                    }
                    "nextStationId" -> {
                        nextStationId = jp.intValue
                    }
                    "stationIndex" -> {
                        stationIndex = jp.intValue
                    }
                    "origin" -> {
                        // The value token, already reached by the nextToken call above, is passed
                        // to doubleArrayToLocation, and the result is cast to Location.
                        origin = doubleArrayToLocation.parse(jp) as com.zallerex.infrastructure.location.Location
                    }
                    else -> {
                        // unhandled field
                        e.a.a(fieldName, this)
                    }
                }

                jp.skipChildren()
            }

            return StationStopList(stationId, stationName, expectedArrivalTime, nextStationId, stationIndex, origin)
        }

        override fun serializeFields(t: StationStopList, jg: JsonGenerator) {
            jg.writeStringField("stationId", t.stationId)
            jg.writeStringField("stationName", t.stationName)
            jg.writeNumberField("expectedArrivalTime", t.expectedArrivalTime)
            jg.writeNumberField("nextStationId", t.nextStationId)
            jg.writeNumberField("stationIndex", t.stationIndex)
            // The field name has to come first, and the adapter call that follows supplies the
            // value for origin.
            jg.writeFieldName("origin")
            doubleArrayToLocation.serialize(t.origin, jg, true)
        }
    }
}
