/*
 * Reads and writes the JSON object of a MiniBus fare: list price, amount actually charged, coupon
 * id and two station expiry times. parse accepts the fields in any order, keeps the last value of
 * a repeated key and keeps the zero or empty default for a missing one; serializeFields writes the
 * same five keys in constructor order.
 */
package com.zallerex.mobikeapp.minibus.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MiniBusPrice(
        @JvmField val price: Double,
        @JvmField val realAmount: Double,
        @JvmField val couponId: String,
        @JvmField val startStationExpireTime: Long,
        @JvmField val endStationExpireTime: Long) : Serializable {

    companion object : f<MiniBusPrice>() {
        override fun getEmpty(): MiniBusPrice = empty
        @JvmField val empty = MiniBusPrice(0.0, 0.0, "", 0L, 0L)

        override fun parse(jp: JsonParser): MiniBusPrice {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // These defaults match empty, so an object with none of the known keys parses to a
            // value equal to empty.
            var couponId = ""
            var startStationExpireTime = 0L
            var endStationExpireTime = 0L
            var price = 0.0
            var realAmount = 0.0
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "price" -> price = jp.valueAsDouble
                    "realAmount" -> realAmount = jp.valueAsDouble
                    "couponId" -> couponId = jp.getValueAsString("")
                    "startStationExpireTime" -> startStationExpireTime = jp.valueAsLong
                    "endStationExpireTime" -> endStationExpireTime = jp.valueAsLong
                    // hand fields this class does not know to the parser library
                    else -> e.a(fieldName, MiniBusPrice)
                }
                jp.skipChildren()
            }
            return MiniBusPrice(price, realAmount, couponId, startStationExpireTime, endStationExpireTime)
        }

        /**
         * Writes no object start or end itself, only the five fields.
         */
        override fun serializeFields(t: MiniBusPrice, jg: JsonGenerator) {
            jg.writeNumberField("price", t.price)
            jg.writeNumberField("realAmount", t.realAmount)
            jg.writeStringField("couponId", t.couponId)
            jg.writeNumberField("startStationExpireTime", t.startStationExpireTime)
            jg.writeNumberField("endStationExpireTime", t.endStationExpireTime)
        }
    }
}
