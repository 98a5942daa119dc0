/*
 * Holds one minibus flight record and converts it to and from JSON with a streaming Jackson parser
 * and generator. The record holds ids, station names, start and end times, route waypoints and a
 * stop list. Parsing starts with the parser on the value's first token and fills local variables
 * from keys in any order. It then builds the immutable instance once the closing brace is reached.
 * Nested lists are handed to the array adapters of doubleArrayToLocation and StationStopList, and
 * serialization writes all eleven fields in a fixed order.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import com.zallerex.infrastructure.location.Location
import com.zallerex.mobikeapp.data.doubleArrayToLocation
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MiniBusFightDetail(@JvmField val busFlightId: String,
                              @JvmField val lineId: String,
                              @JvmField val lineName: String,
                              @JvmField val startStationId: String,
                              @JvmField val lineStartStationName: String,
                              @JvmField val endStationId: String,
                              @JvmField val lineEndStationName: String,
                              @JvmField val startDateTime: Long,
                              @JvmField val endDateTime: Long,
                              @JvmField val wayPoints: List<Location>,
                              @JvmField val stationStopList: List<StationStopList>) : Serializable {

    // The companion doubles as the JSON parser/serializer for this class.
    companion object : f<MiniBusFightDetail>() {
        override fun getEmpty(): MiniBusFightDetail = empty
        /**
         * Blank strings, zero times and empty lists; this one shared instance is returned for
         * non-object input and by getEmpty, so callers get a non-null value.
         */
        @JvmField val empty: MiniBusFightDetail = MiniBusFightDetail("", "", "", "", "", "", "",
                0, 0, emptyList(), emptyList())

        override fun parse(jp: JsonParser): MiniBusFightDetail {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                // For an array or object this moves to its closing token, so the caller's stream
                // stays aligned; for a scalar such as a string or null it has no effect.
                jp.skipChildren()
                return empty
            }

            // These defaults stand for any missing key, e.g. {"lineId":"7"} yields lineId "7",
            // every other string blank and both times 0.
            var busFlightId = ""
            var lineId = ""
            var lineName = ""
            var startStationId = ""
            var lineStartStationName = ""
            var endStationId = ""
            var lineEndStationName = ""
            var startDateTime = 0L
            var endDateTime = 0L
            var wayPoints: List<Location> = emptyList()
            var stationStopList: List<StationStopList> = emptyList()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps from the field name onto its value, so each branch below reads the value
                // token directly.
                jp.nextToken()
                // A key that appears twice keeps its last value; getValueAsString("") gives "" for
                // a JSON null, and valueAsLong gives 0 when the value cannot be read as a number.
                when (fieldName) {
                    "stationStopList" -> stationStopList = StationStopList.arrayAdapter().parse(jp)
                    "busFlightId" -> busFlightId = jp.getValueAsString("")
                    "lineId" -> lineId = jp.getValueAsString("")
                    "wayPoints" -> wayPoints = doubleArrayToLocation.arrayAdapter().parse(jp)
                    "endDateTime" -> endDateTime = jp.valueAsLong
                    "lineStartStationName" -> lineStartStationName = jp.getValueAsString("")
                    "lineName" -> lineName = jp.getValueAsString("")
                    "endStationId" -> endStationId = jp.getValueAsString("")
                    "startStationId" -> startStationId = jp.getValueAsString("")
                    "lineEndStationName" -> lineEndStationName = jp.getValueAsString("")
                    "startDateTime" -> startDateTime = jp.valueAsLong
                    else -> e.a(fieldName, MiniBusFightDetail)
                }
                // If a branch left a nested object or array unread, this skips to its closing
                // token so the next nextToken lands on a field name; after a scalar or a fully
                // read array it does nothing.
                jp.skipChildren()
            }
            return MiniBusFightDetail(busFlightId, lineId, lineName,
                    startStationId, lineStartStationName, endStationId,
                    lineEndStationName, startDateTime, endDateTime, wayPoints,
                    stationStopList)
        }

        override fun serializeFields(t: MiniBusFightDetail, jg: JsonGenerator) {
            jg.writeStringField("busFlightId", t.busFlightId);
            jg.writeStringField("lineId", t.lineId);
            jg.writeStringField("lineName", t.lineName);
            jg.writeStringField("startStationId", t.startStationId);
            jg.writeStringField("lineStartStationName", t.lineStartStationName);
            jg.writeStringField("endStationId", t.endStationId);
            jg.writeStringField("lineEndStationName", t.lineEndStationName);
            jg.writeNumberField("startDateTime", t.startDateTime);
            jg.writeNumberField("endDateTime", t.endDateTime);
            jg.writeFieldName("wayPoints");
            // The field name is written first because the adapter writes only the array value
            // itself.
            doubleArrayToLocation.arrayAdapter().serialize(t.wayPoints, jg, true);
            jg.writeFieldName("stationStopList");
            StationStopList.arrayAdapter().serialize(t.stationStopList, jg, true);
        }

    }
}
