/*
 * Converts a flat JSON object of five numeric fields and one string into MRidingConfig and back.
 * parse fills local defaults, overwrites those whose keys appear, and constructs the value after
 * the closing brace. serializeFields always writes all six entries.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MRidingConfig(val ridingId: Int,
                         val price: Int,
                         val times: Int,
                         val expireTime: Long,
                         val expireDay: Int,
                         val ext: String): Serializable {
    companion object : f<MRidingConfig>() {
        override fun getEmpty() = empty
        @JvmField val empty: MRidingConfig = MRidingConfig(0, 0, 0, 0, 0, "")

        override fun parse(jp: JsonParser): MRidingConfig {
            // Any token other than an opening brace is skipped and replaced by empty.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            // The defaults match empty, so a missing key reads as zero or "". For example,
            // {"price":5} gives MRidingConfig(0, 5, 0, 0, 0, "").
            var ridingId = 0
            var price = 0
            var times = 0
            var expireTime = 0L
            var expireDay = 0
            var ext = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "ridingId" -> ridingId = jp.valueAsInt
                    "price" -> price = jp.valueAsInt
                    "times" -> times = jp.valueAsInt
                    "expireTime" -> expireTime = jp.valueAsLong
                    "expireDay" -> expireDay = jp.valueAsInt
                    "ext" -> ext = jp.getValueAsString("")
                    else -> e.a(fieldName, MRidingConfig)
                }

                // Skips any object or array value left unread, so the next iteration starts at a
                // field name.
                jp.skipChildren()
            }

            return MRidingConfig(ridingId, price, times, expireTime, expireDay, ext)
        }

        override fun serializeFields(t: MRidingConfig, jg: JsonGenerator) {
            // Every field is written even when zero or empty. No surrounding braces are written in
            // this method.
            jg.writeNumberField("ridingId", t.ridingId)
            jg.writeNumberField("price", t.price)
            jg.writeNumberField("times", t.times)
            jg.writeNumberField("expireTime", t.expireTime)
            jg.writeNumberField("expireDay", t.expireDay)
            jg.writeStringField("ext", t.ext)
        }
    }
}
