package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectAdapter
import org.snailya.kotlinparsergenerator.UnknownFields

/**
 * Time and money limits for red packet rides, read from JSON.
 */
data class RedPacketConfig(
        val minRidingTime: Long,
        val freeTime: Long,
        val maxMoney: Int
) : Serializable {
    companion object : ObjectAdapter<RedPacketConfig>() {
        private val emptyConfig = RedPacketConfig(0, 0, 0)
        override fun getEmpty(): RedPacketConfig = emptyConfig

        override fun parse(jp: JsonParser): RedPacketConfig {
            // Fields absent from the JSON keep zero, matching the empty config.
            var maxMoney = 0
            var minRidingTime = 0L
            var freeTime = 0L
            // Anything other than an object yields the shared all-zero config, and the token is
            // skipped.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                // Moves from the field name onto its value before it is read.
                jp.f()
                when (fieldName) {
                    "maxMoney" -> maxMoney = jp.K()
                    "minRidingTime" -> minRidingTime = jp.L()
                    "freeTime" -> freeTime = jp.L()
                    else -> UnknownFields.onUnknownField(fieldName, Companion)
                }
                // Skips what the value reader left, including whole unknown objects or arrays.
                jp.j()
            }
            return RedPacketConfig(minRidingTime, freeTime, maxMoney)
        }

        /**
         * Writes fields in constructor order rather than parse order; the parser accepts either.
         */
        override fun serializeFields(t: RedPacketConfig, jg: JsonGenerator) {
            jg.a("minRidingTime", t.minRidingTime)
            jg.a("freeTime", t.freeTime)
            jg.a("maxMoney", t.maxMoney)
        }
    }
}
