package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

/**
 * All four values are plain Ints with no range check; any key absent from the JSON stays 0, the
 * same as in the empty instance.
 */
data class BatteryInfo(val batteryDisplayFlag: Int, val batteryPowerPercentage: Int, val remainMileagePurepower: Int, val batteryPowerIndex: Int) : Serializable {
    companion object : f<BatteryInfo>() {

        private val empty = BatteryInfo(0, 0, 0, 0)

        override fun getEmpty(): BatteryInfo {
            return empty
        }

        override fun parse(jp: JsonParser): BatteryInfo {
            // Non-object input is skipped and returns the all-zero empty instance, which cannot be
            // told apart from a reply holding four zeros.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            var batteryDisplayFlag = 0
            var batteryPowerPercentage = 0
            var remainMileagePurepower = 0
            var batteryPowerIndex = 0
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "batteryDisplayFlag" -> batteryDisplayFlag = jp.K()
                    "batteryPowerPercentage" -> batteryPowerPercentage = jp.K()
                    "remainMileagePurepower" -> remainMileagePurepower = jp.K()
                    "batteryPowerIndex" -> batteryPowerIndex = jp.K()
                    else -> e.a_4.a(fieldName, BatteryInfo.Companion)
                }
                jp.j()
            }
            return BatteryInfo(batteryDisplayFlag, batteryPowerPercentage, remainMileagePurepower, batteryPowerIndex)
        }

        override fun serializeFields(t: BatteryInfo, jg: JsonGenerator) {
            // Keys are written under the same names parse reads, so serialized output parses back
            // to an equal object.
            jg.writeNumberField("batteryDisplayFlag", t.batteryDisplayFlag)
            jg.writeNumberField("batteryPowerPercentage", t.batteryPowerPercentage)
            jg.writeNumberField("remainMileagePurepower", t.remainMileagePurepower)
            jg.writeNumberField("batteryPowerIndex", t.batteryPowerIndex)
        }
    }
}
