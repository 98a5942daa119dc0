/*
 * Reads and writes the restricted-parking settings object with Jackson's streaming API, turning
 * three JSON keys into LimitedFenceConfig fields. The switch and picture values go through
 * intToBoolean and nullOrNonEmptyString in both directions, so a written object reads back through
 * the same converters. The JSON key names differ from the Kotlin property names, and parse and
 * serializeFields use the same strings.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * 限制停车配置：开关、罚款金额及提示图片
 */
data class LimitedFenceConfig(
    val limitedSwitch: Boolean,
    val limitedFine: Long,
    val limitedEduWindowPic: String?
) : Serializable {
    companion object : f<LimitedFenceConfig>() {
        override fun getEmpty() = empty
        @JvmField val empty: LimitedFenceConfig = LimitedFenceConfig(false, 0, null)

        override fun parse(jp: JsonParser): LimitedFenceConfig {
            // A value that is not an object yields empty: switch off, fine 0, no picture.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var limitedSwitch = false
            var limitedFine = 0L
            var limitedEduWindowPic: String? = null

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name to its value, so each converter below reads the value
                // token.
                jp.nextToken()

                when (fieldName) {
                    "restrict_parking_switch" ->  limitedSwitch = intToBoolean.parse(jp)
                    "restrict_parking_amount" ->  limitedFine = jp.valueAsLong
                    "restrictParkingPic" ->  limitedEduWindowPic = nullOrNonEmptyString.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LimitedFenceConfig(limitedSwitch, limitedFine, limitedEduWindowPic)
        }

        override fun serializeFields(t: LimitedFenceConfig, jg: JsonGenerator) {
            jg.writeFieldName("restrict_parking_switch")
            intToBoolean.serialize(t.limitedSwitch, jg, true)
            jg.writeNumberField("restrict_parking_amount", t.limitedFine)
            jg.writeFieldName("restrictParkingPic")
            nullOrNonEmptyString.serialize(t.limitedEduWindowPic, jg, true)
        }
    }
}
