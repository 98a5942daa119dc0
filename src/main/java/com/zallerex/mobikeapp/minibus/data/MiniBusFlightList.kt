/*
 * Holds one minibus trip entry and converts it to and from JSON with Jackson's streaming parser
 * and generator. The companion extends f: getEmpty returns a shared default instance, parse
 * delegates to parseObject, and serializeFields delegates to writeFields. parseObject reads keys
 * from a parser positioned on the object's opening token and leaves absent fields as empty strings
 * or zeros. writeFields emits the same fourteen keys, so an object written inside braces parses
 * back to an equal one.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusFlightList(
    val busFlightId: String,
    val lineId: String,
    val lineName: String,
    val departureDat: Long,
    val startStationId: String,
    val startStationName: String,
    val endStationId: String,
    val endStationName: String,
    val startExpectedArrivalTime: Long,
    val endExpectedArrivalTime: Long,
    val availableSeats: Int,
    val directType: Int,
    val walkDistance: Int,
    val price: String
) : Serializable {
    companion object : f<MiniBusFlightList>() {
        /**
         * One shared all-default object: getEmpty and emptyInstance both return this same
         * reference, while parsing {} builds a new instance that is equals() to it.
         */
        private val empty = MiniBusFlightList(
            "",
            "",
            "",
            0,
            "",
            "",
            "",
            "",
            0L,
            0L,
            0,
            0,
            0,
            ""
        )

        override fun getEmpty(): MiniBusFlightList {
            return empty
        }

        override fun parse(parser: JsonParser): MiniBusFlightList {
            return MiniBusFlightList.parseObject(parser)
        }

        override fun serializeFields(obj: MiniBusFlightList, generator: JsonGenerator) {
            writeFields(obj, generator)
        }

        /**
         * Call to obtain empty singleton instance.
         */
        fun emptyInstance(): MiniBusFlightList {
            return empty
        }

        fun parseObject(jp: JsonParser): MiniBusFlightList {
            // skip the value if it is not an object
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                // An array is consumed up to its matching end, and a scalar such as null is left
                // as is; either way the shared empty instance is returned, not a new one.
                jp.skipChildren()
                return emptyInstance()
            }

            // response fields
            var busFlightId: String = ""
            var lineId: String = ""
            var lineName: String = ""
            var departureDat: Long = 0
            var startStationId: String = ""
            var startStationName: String = ""
            var endStationId: String = ""
            var endStationName: String = ""
            var startExpectedArrivalTime: Long = 0
            var endExpectedArrivalTime: Long = 0
            var availableSeats: Int = 0
            var directType: Int = 0
            var walkDistance: Int = 0
            var price: String = ""
            // Each pass steps onto a FIELD_NAME, and the loop stops at this object's own
            // END_OBJECT; key order does not matter, and a repeated key keeps its last value.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val name = jp.currentName
                // Move from the key to its value so that the getters below read the value, not the
                // name.
                jp.nextToken()

                when (name) {
                    "busFlightId" -> {
                        // getValueAsString falls back to "" for a JSON null or for an object or
                        // array value, so these strings are never null.
                        busFlightId = jp.getValueAsString("")
                    }
                    "lineId" -> {
                        lineId = jp.getValueAsString("")
                    }
                    "lineName" -> {
                        lineName = jp.getValueAsString("")
                    }
                    "departureDat" -> {
                        // valueAsLong turns a numeric string like "1700" into 1700 and yields 0
                        // for null or non-numeric text; the Int fields use the same coercion.
                        departureDat = jp.valueAsLong
                    }
                    "startStationId" -> {
                        startStationId = jp.getValueAsString("")
                    }
                    "startStationName" -> {
                        startStationName = jp.getValueAsString("")
                    }
                    "endStationId" -> {
                        endStationId = jp.getValueAsString("")
                    }
                    "endStationName" -> {
                        endStationName = jp.getValueAsString("")
                    }
                    "startExpectedArrivalTime" -> {
                        startExpectedArrivalTime = jp.valueAsLong
                    }
                    "endExpectedArrivalTime" -> {
                        endExpectedArrivalTime = jp.valueAsLong
                    }
                    "availableSeats" -> {
                        availableSeats = jp.valueAsInt
                    }
                    "directType" -> {
                        directType = jp.valueAsInt
                    }
                    "walkDistance" -> {
                        walkDistance = jp.valueAsInt
                    }
                    "price" -> {
                        price = jp.getValueAsString("")
                    }
                    else -> {
                        // Keys not matched above are passed to e.a.a together with this companion;
                        // their value is then consumed by skipChildren below.
                        e.a.a(
                            name,
                            this
                        )
                    }
                }

                // Keeps the loop aligned: for an unknown key, or a known key whose value is
                // unexpectedly an object or array, it skips the nested content so the next
                // nextToken lands on the following key. For scalar values it does nothing.
                jp.skipChildren()
            }
            return MiniBusFlightList(
                busFlightId,
                lineId,
                lineName,
                departureDat,
                startStationId,
                startStationName,
                endStationId,
                endStationName,
                startExpectedArrivalTime,
                endExpectedArrivalTime,
                availableSeats,
                directType,
                walkDistance,
                price
            )
        }

        /**
         * Writes only key/value pairs, with no START_OBJECT or END_OBJECT, so the generator must
         * already be inside an object; the key names match those parseObject reads.
         */
        protected fun writeFields(obj: MiniBusFlightList, generator: JsonGenerator) {
            generator.writeStringField("busFlightId", obj.busFlightId)
            generator.writeStringField("lineId", obj.lineId)
            generator.writeStringField("lineName", obj.lineName)
            generator.writeNumberField("departureDat", obj.departureDat)
            generator.writeStringField("startStationId", obj.startStationId)
            generator.writeStringField("startStationName", obj.startStationName)
            generator.writeStringField("endStationId", obj.endStationId)
            generator.writeStringField("endStationName", obj.endStationName)
            generator.writeNumberField(
                "startExpectedArrivalTime",
                obj.startExpectedArrivalTime
            )
            generator.writeNumberField("endExpectedArrivalTime", obj.endExpectedArrivalTime)
            generator.writeNumberField("availableSeats", obj.availableSeats)
            generator.writeNumberField("directType", obj.directType)
            generator.writeNumberField("walkDistance", obj.walkDistance)
            generator.writeStringField("price", obj.price)
        }
    }
}
