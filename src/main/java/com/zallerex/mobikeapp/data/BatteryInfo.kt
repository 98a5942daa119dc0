/*
 * Holds four integer battery readings and converts them to and from a flat JSON object whose keys
 * match the property names. The companion's parse fills each field from its key and leaves any
 * missing key at 0, while serializeFields writes the same four keys back as numbers.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BatteryInfo(val batteryDisplayFlag: Int, val batteryPowerPercentage: Int, val remainMileagePurepower: Int, val batteryPowerIndex: Int) : Serializable {
    companion object : f<BatteryInfo>() {

        /**
         * Because BatteryInfo is a data class, a parsed object whose four values are all 0 is
         * equal to this instance.
         */
        @JvmField val empty = BatteryInfo(0, 0, 0, 0)

        override fun getEmpty(): BatteryInfo {
            return empty
        }

        override fun parse(jp: JsonParser): BatteryInfo {
            // Null, scalars and arrays are skipped whole and answered with the empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var batteryDisplayFlag = 0
            var batteryPowerPercentage = 0
            var remainMileagePurepower = 0
            var batteryPowerIndex = 0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Steps onto the value; for example {"batteryPowerPercentage": 80} yields
                // BatteryInfo(0, 80, 0, 0).
                jp.nextToken()
                when (fieldName) {
                    "batteryDisplayFlag" -> batteryDisplayFlag = jp.valueAsInt
                    "batteryPowerPercentage" -> batteryPowerPercentage = jp.valueAsInt
                    "remainMileagePurepower" -> remainMileagePurepower = jp.valueAsInt
                    "batteryPowerIndex" -> batteryPowerIndex = jp.valueAsInt
                    else -> e.a(fieldName, BatteryInfo.Companion)
                }
                // Skips any nested value so the next step lands on a field name or END_OBJECT.
                jp.skipChildren()
            }
            return BatteryInfo(batteryDisplayFlag, batteryPowerPercentage, remainMileagePurepower, batteryPowerIndex)
        }

        /**
         * Writes the fields only; the object's braces are not written here.
         */
        override fun serializeFields(t: BatteryInfo, jg: JsonGenerator) {
            jg.writeNumberField("batteryDisplayFlag", t.batteryDisplayFlag)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeNumberField("remainMileagePurepower", t.remainMileagePurepower)
            jg.writeNumberField("batteryPowerIndex", t.batteryPowerIndex)
        }
    }
}
