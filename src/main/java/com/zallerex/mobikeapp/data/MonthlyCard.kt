/*
 * Converts a card JSON object with seven fields, two strings and five integers, to a MonthlyCard
 * and back. parse starts each field at the value held in empty, overwrites those whose keys appear
 * and builds the result after the closing brace. serializeFields always writes all seven keys, so
 * a key missing on input comes back out as 0 or an empty string.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MonthlyCard(@JvmField val cardId: String,
                       @JvmField val originPrice: Int,
                       @JvmField val price: Int,
                       @JvmField val type: Int,
                       @JvmField val cardCouponType: Int,
                       @JvmField val couponMessage: String,
                       @JvmField val autoRenewStatus: Int):Serializable {
    companion object : f<MonthlyCard>() {
        override fun getEmpty() = empty
        @JvmField val empty: MonthlyCard = MonthlyCard("", 0, 0, 0, 0, "", 0)

        /**
         * Expects the parser to sit on the object's opening token. Any other value returns the
         * shared empty instance, after skipChildren steps over it if it is an array.
         */
        override fun parse(jp: JsonParser): MonthlyCard {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return MonthlyCard.empty
            }

            var cardId = ""
            var originPrice = 0
            var price = 0
            var type = 0
            var cardCouponType = 0
            var couponMessage = ""
            var autoRenewStatus = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // Integer fields use valueAsInt, which gives 0 for values that cannot be read as
                // an int. For example, "price": "abc" and "price": null both leave price at 0.
                when (fieldName) {
                    "cardId" -> cardId = jp.getValueAsString("")
                    "originPrice" -> originPrice = jp.valueAsInt
                    "price" -> price = jp.valueAsInt
                    "type" -> type = jp.valueAsInt
                    "cardCouponType" -> cardCouponType = jp.valueAsInt
                    "couponMessage" -> couponMessage = jp.getValueAsString("")
                    "autoRenewStatus" -> autoRenewStatus = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return MonthlyCard(cardId, originPrice, price, type, cardCouponType, couponMessage, autoRenewStatus)
        }

        override fun serializeFields(t: MonthlyCard, jg: JsonGenerator) {
           jg.writeStringField("cardId", t.cardId)
            jg.writeNumberField("originPrice", t.originPrice)
            jg.writeNumberField("price", t.price)
            jg.writeNumberField("type", t.type)
            jg.writeNumberField("cardCouponType", t.cardCouponType)
            jg.writeStringField("couponMessage", t.couponMessage)
            jg.writeNumberField("autoRenewStatus", t.autoRenewStatus)
        }
    }
}
