/*
 * Holds one scooter's status record and converts it to and from JSON through its companion object,
 * using Jackson's streaming parser and generator. The companion's parse reads an object field by
 * field into local defaults and builds the record at the end. Its serializeFields writes the same
 * keys back. Both rely on the empty instance as the fallback for missing or non-object input. The
 * two Bluetooth strings are the only nullable fields, and they are left out of the output when
 * null.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class EScooterInfo(
        val modelType: String,
        val lockState: Int,
        val remainMileage: Double,
        val batteryPowerPercentage: Double, //soc
        val orderId: String,
        val btMacAddr: String?,
        val btCmd: String?,
        val bikeid: String,
        val biketype: String,
        val geofenceMark: Int) : Serializable {
    companion object : f<EScooterInfo>() {
        override fun getEmpty() = empty
        /**
         * Every field here equals the starting value of its local in parse, so a JSON object with
         * no recognised keys parses to a record equal to this one.
         */
        @JvmField val empty: EScooterInfo = EScooterInfo(
                "",
                0,
                0.0,
                0.0,
                "",
                null,
                null,
                "",
                "",
                0
        )

        override fun parse(jp: JsonParser): EScooterInfo {
            // A non-object value, such as null or an array, is skipped whole so the parser stays
            // positioned after it, and the empty record is returned.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var modelType = ""
            var lockState = 0
            var remainMileage = 0.0
            var batteryPowerPercentage = 0.0
            var orderId = ""
            var btMacAddr: String? = null
            var btCmd: String? = null
            var bikeid = ""
            var biketype = ""
            var geofenceMark = 0

            // Each pass starts on a FIELD_NAME token; the loop ends at this object's own
            // END_OBJECT because nested containers are consumed or skipped within the pass.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value. valueAsInt and valueAsDouble give 0
                // when the value cannot be converted, so "lockState": "3" yields 3 while
                // "lockState": "x" leaves 0.
                jp.nextToken()
                when (fieldName) {
                    "modelType" -> modelType = jp.getValueAsString("")
                    "lockState" -> lockState = jp.valueAsInt
                    "remainMileage" -> remainMileage = jp.valueAsDouble
                    "batteryPowerPercentage" -> batteryPowerPercentage = jp.valueAsDouble
                    "orderId" -> orderId = jp.getValueAsString("")
                    "btMacAddr" -> btMacAddr = d.h().nullAdapter().parse(jp)
                    "btCmd" -> btCmd = d.h().nullAdapter().parse(jp)
                    "bikeid" -> bikeid = jp.getValueAsString("")
                    "biketype" -> biketype = jp.getValueAsString("")
                    "geofenceMark" -> geofenceMark = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // Jumps past a nested object or array that the branch above did not consume, such
                // as an unknown key holding an object, so the next nextToken lands on the
                // following field name; after a scalar value it does nothing.
                jp.skipChildren()
            }

            return EScooterInfo(
                    modelType = modelType,
                    lockState = lockState,
                    remainMileage = remainMileage,
                    batteryPowerPercentage = batteryPowerPercentage,
                    orderId = orderId,
                    btMacAddr = btMacAddr,
                    btCmd = btCmd,
                    bikeid = bikeid,
                    biketype = biketype,
                    geofenceMark = geofenceMark
            )
        }

        override fun serializeFields(t: EScooterInfo, jg: JsonGenerator) {
            jg.writeStringField("modelType", t.modelType)
            jg.writeNumberField("lockState", t.lockState)
            jg.writeNumberField("remainMileage", t.remainMileage)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeStringField("orderId", t.orderId)
            // Leaving out a null key still round-trips, because parse starts both Bluetooth fields
            // at null.
            if (t.btMacAddr != null) {
                jg.writeFieldName("btMacAddr")
                d.h().serialize(t.btMacAddr, jg, true)
            }
            if (t.btCmd != null) {
                jg.writeFieldName("btCmd")
                d.h().serialize(t.btCmd, jg, true)
            }
            jg.writeStringField("bikeid", t.bikeid)
            jg.writeStringField("biketype", t.biketype)
            jg.writeNumberField("geofenceMark", t.geofenceMark)
        }

    }
}
