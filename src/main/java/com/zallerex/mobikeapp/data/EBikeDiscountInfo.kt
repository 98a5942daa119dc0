/*
 * Holds a discount icon type and a coupon id and converts them to and from a flat JSON object with
 * Jackson's streaming parser and generator. It follows the same pattern: default locals, a loop
 * over field names, and a shared empty value for non-object input.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class EBikeDiscountInfo(val discountIconType: Int, val discountCouponId: String) : Serializable {
    companion object : f<EBikeDiscountInfo>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): EBikeDiscountInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return EBikeDiscountInfo.empty
            }

            var discountIconType: Int = 0
            var discountCouponId: String = ""

            // A missing key leaves 0 or "". After each value, skipChildren steps over any nested
            // object or array, so the loop stays at this object's level until its END_OBJECT.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val jn = jp.currentName
                jp.nextToken()
                when (jn) {

                    "discountIconType" -> discountIconType  = jp.valueAsInt
                    "discountCouponId" -> discountCouponId = jp.getValueAsString("")
                    else -> e.a(jn, this@Companion)
                }
                jp.skipChildren()
            }

            return EBikeDiscountInfo(discountIconType, discountCouponId)
        }

        override fun serializeFields(t: EBikeDiscountInfo, jg: JsonGenerator) {

            // Writes both entries even when they hold their defaults, so the output always
            // contains these two keys.
            jg.writeNumberField("discountIconType", t.discountIconType)
            jg.writeStringField("discountCouponId", t.discountCouponId)

        }

        @JvmField val empty = EBikeDiscountInfo(0, "")
    }
}
