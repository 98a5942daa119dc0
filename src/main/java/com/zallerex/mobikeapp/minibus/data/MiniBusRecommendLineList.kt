/*
 * Maps one recommended line, with its direction and its start and end stations, to and from a JSON
 * object. Text fields are read leniently, with "" standing in for nulls and nested values. The two
 * station positions are read and written by doubleArrayToLocation. parse and serializeFields use
 * the same nine keys, so a written object reads back to an equal value.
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

/**
 * Go->
 *   startStationOrigin:起点
 *   endStationOrigin:终点
 */
data class MiniBusRecommendLineList(
        @JvmField val lineId: String,           //线路ID
        @JvmField val lineName: String,       //线路名称
        @JvmField val directType: String,   //行驶朝向
        @JvmField val startStationId: String, //起点站编号
        @JvmField val startStationName: String, //起点站名
        @JvmField val startStationOrigin: Location,  //起点位置
        @JvmField val endStationId: String,   //终点站编号
        @JvmField val endStationName: String,     //终点站名称
        @JvmField val endStationOrigin: Location //终点位置
) : Serializable {

    companion object : f<MiniBusRecommendLineList>() {
        /**
         * Returned for non-object input; all text fields are "" and both positions are
         * Location.empty.
         */
        private val empty = MiniBusRecommendLineList("", "", "",
                "", "", Location.empty,
                "", "", Location.empty)

        override fun getEmpty(): MiniBusRecommendLineList {
            return empty
        }

        override fun parse(jp: JsonParser): MiniBusRecommendLineList {
            // Non-object input is consumed whole by skipChildren and yields the shared empty value
            // instead of an error.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // Holds the "lineId" value; every local starts at the same default as the empty
            // instance.
            var linId = ""
            var lineName = ""
            var directType = ""
            var startStationId = ""
            var startStationName = ""
            var startStationOrigin = Location.empty
            var endStationId = ""
            var endStationName = ""
            var endStationOrigin = Location.empty

            // Key-value pairs are visited in document order. A key that appears twice keeps its
            // last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "lineId" -> {
                        // getValueAsString("") gives the text of scalar values, so {"lineId": 42}
                        // yields "42". null, arrays and objects yield "".
                        linId = jp.getValueAsString("")
                    }
                    "lineName" -> {
                        lineName = jp.getValueAsString("")
                    }
                    "directType" -> {
                        directType = jp.getValueAsString("")
                    }
                    "startStationId" -> {
                        startStationId = jp.getValueAsString("")
                    }
                    "startStationName" -> {
                        startStationName = jp.getValueAsString("")
                    }
                    "startStationOrigin" -> {
                        // The parser is on the value token, so doubleArrayToLocation parses from
                        // there. Leftover nested tokens are consumed by the skipChildren below.
                        startStationOrigin = doubleArrayToLocation.parse(jp)
                    }
                    "endStationId" -> {
                        endStationId = jp.getValueAsString("")
                    }
                    "endStationName" -> {
                        endStationName = jp.getValueAsString("")
                    }
                    "endStationOrigin" -> {
                        endStationOrigin = doubleArrayToLocation.parse(jp)
                    }
                    else -> e.a(fieldName, MiniBusRecommendLineList)
                }
                // Keeps the loop on the next FIELD_NAME when a value was nested and not fully
                // read. On scalars it does nothing.
                jp.skipChildren()
            }

            // An object with none of the known keys produces a value equal to the empty instance,
            // because data-class equality compares fields.
            return MiniBusRecommendLineList(linId, lineName, directType,
                    startStationId, startStationName, startStationOrigin,
                    endStationId, endStationName, endStationOrigin)
        }

        /**
         * Writes only the fields, not the surrounding braces. The keys match those parse accepts,
         * so its output round-trips.
         */
        override fun serializeFields(t: MiniBusRecommendLineList, jg: JsonGenerator) {
            with(jg) {
                writeStringField("lineId", t.lineId)
                writeStringField("lineName", t.lineName)
                writeStringField("directType", t.directType)
                writeStringField("startStationId", t.startStationId)
                writeStringField("startStationName", t.startStationName)
                // A position is not a scalar, so its key is written alone and
                // doubleArrayToLocation writes the value.
                writeFieldName("startStationOrigin")
                doubleArrayToLocation.serialize(t.startStationOrigin, jg, true)
                writeStringField("endStationId", t.endStationId)
                writeStringField("endStationName", t.endStationName)
                writeFieldName("endStationOrigin")
                doubleArrayToLocation.serialize(t.endStationOrigin, jg, true)
            }
        }
    }
}
