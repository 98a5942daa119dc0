/*
 * Holds a car id and four on/off flags, and maps them to and from one JSON object with Jackson's
 * streaming API. parse starts at the object's opening token, gives every missing or unreadable
 * field a default of false or "", and skips unknown keys. serializeFields writes only the fields,
 * so the caller must open and close the object.
 */
package com.zallerex.mobikeapp.mocar.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class MocarEndOrderData(
    val motorState: Boolean,
    val lampState: Boolean,
    val doorState: Boolean,
    val shortJourney: Boolean,
    val carId: String
) : Serializable {

    companion object : f<MocarEndOrderData>() {

        private val empty = MocarEndOrderData(false, false, false, false, "")

        override fun getEmpty(): MocarEndOrderData = empty

        override fun parse(jp: JsonParser): MocarEndOrderData {
            // A top level that is not an object, null or an array for example, yields the shared
            // empty instance with all flags false.
            if (JsonToken.START_OBJECT != jp.currentToken) {
                jp.skipChildren()
                return getEmpty()
            }
            var carId = ""
            var motorState = false
            var lampState = false
            var doorState = false
            var shortJourney = false
            // Each pass reads one name and value pair until the closing brace. Keys can come in
            // any order, and a repeated key keeps its last value.
            while (JsonToken.END_OBJECT != jp.nextToken()) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "carId" -> carId = jp.getValueAsString("")
                    "motorState" -> motorState = jp.valueAsBoolean
                    "lampState" -> lampState = jp.valueAsBoolean
                    "doorState" -> doorState = jp.valueAsBoolean
                    "shortJourney" -> shortJourney = jp.valueAsBoolean
                    else -> e.a.a(fieldName, MocarEndOrderData)
                }
                // Passes over a nested object or array under any key, so the next nextToken
                // reaches the following field name.
                jp.skipChildren()
            }
            // The constructor order differs from the order the fields are read. For example,
            // {"carId":"c7","doorState":true} builds (false, false, true, false, "c7").
            return MocarEndOrderData(motorState, lampState, doorState, shortJourney, carId)
        }

        /**
         * The fields are written in constructor order, so a write followed by a parse returns an
         * equal value.
         */
        override fun serializeFields(t: MocarEndOrderData, jg: JsonGenerator) {
            jg.writeBooleanField("motorState", t.motorState)
            jg.writeBooleanField("lampState", t.lampState)
            jg.writeBooleanField("doorState", t.doorState)
            jg.writeBooleanField("shortJourney", t.shortJourney)
            jg.writeStringField("carId", t.carId)
        }

    }

}
