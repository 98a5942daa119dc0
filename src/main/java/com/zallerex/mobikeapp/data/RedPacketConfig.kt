/*
 * Holds a riding-time, free-time and money limit and reads and writes them as a flat JSON object
 * through Jackson's streaming API. Parsing matches the three keys by name in any order and passes
 * other names to e.a. It returns the shared instance built from zeros when the input is not an
 * object.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RedPacketConfig(
        val minRidingTime: Long,
        val freeTime: Long,
        val maxMoney: Int
) : Serializable {
    companion object : f<RedPacketConfig>() {
        private val emptyConfig = RedPacketConfig(0, 0, 0)
        override fun getEmpty(): RedPacketConfig = emptyConfig

        override fun parse(jp: JsonParser): RedPacketConfig {
            // Fields absent from the JSON keep 0, so {"maxMoney": 5} gives RedPacketConfig(0, 0,
            // 5).
            var maxMoney = 0
            var minRidingTime = 0L
            var freeTime = 0L
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "maxMoney" -> maxMoney = jp.valueAsInt
                    "minRidingTime" -> minRidingTime = jp.valueAsLong
                    "freeTime" -> freeTime = jp.valueAsLong
                    else -> e.a(fieldName, Companion)
                }
                jp.skipChildren()
            }
            // Arguments follow the constructor order, not the order in which the keys were read.
            return RedPacketConfig(minRidingTime, freeTime, maxMoney)
        }

        override fun serializeFields(t: RedPacketConfig, jg: JsonGenerator) {
            jg.writeNumberField("minRidingTime", t.minRidingTime)
            jg.writeNumberField("freeTime", t.freeTime)
            jg.writeNumberField("maxMoney", t.maxMoney)
        }
    }
}
