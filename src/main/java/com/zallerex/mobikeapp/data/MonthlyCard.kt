package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class MonthlyCard(@JvmField val cardId: String,
                       @JvmField val originPrice: Int,
                       @JvmField val price: Int,
                       @JvmField val type: Int,
                       @JvmField val cardCouponType: Int,
                       @JvmField val couponMessage: String,
                       @JvmField val autoRenewStatus: Int):Serializable {
    companion object : JsonObjectParser<MonthlyCard>() {
        override val empty: MonthlyCard = MonthlyCard("", 0, 0, 0, 0, "", 0)

        override fun parse(jp: JsonParser): MonthlyCard {
            // A non-object value yields MonthlyCard.empty, with every number 0 and every string
            // "".
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return MonthlyCard.empty
            }

            var cardId = ""
            // Numeric fields default to 0 when absent, so 0 cannot be told apart from a missing
            // key.
            var originPrice = 0
            var price = 0
            var type = 0
            var cardCouponType = 0
            var couponMessage = ""
            var autoRenewStatus = 0

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "cardId" -> cardId = jp.getValueAsString("")
                    "originPrice" -> originPrice = jp.K()
                    "price" -> price = jp.K()
                    "type" -> type = jp.K()
                    "cardCouponType" -> cardCouponType = jp.K()
                    "couponMessage" -> couponMessage = jp.getValueAsString("")
                    "autoRenewStatus" -> autoRenewStatus = jp.K()
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            // Argument order must follow the constructor, since several adjacent Int fields would
            // accept a swap silently.
            return MonthlyCard(cardId, originPrice, price, type, cardCouponType, couponMessage, autoRenewStatus)
        }

        override fun serializeFields(t: MonthlyCard, jg: JsonGenerator) {
           // Keys must match those in parse; all seven fields are always written, including
           // defaults.
           jg.a("cardId",t.cardId)
            jg.a("originPrice",t.originPrice)
            jg.a("price",t.price)
            jg.a("type",t.type)
            jg.a("cardCouponType",t.cardCouponType)
            jg.a("couponMessage",t.couponMessage)
            jg.a("autoRenewStatus",t.autoRenewStatus)
        }
    }
}
