/*
 * Converts between CouponSale and a JSON object of four sale text fields, using Jackson's
 * streaming API. parse reads the fields as strings in any order and returns empty for a value that
 * is not an object. serializeFields writes the four fields back in a fixed order.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class CouponSale(
    val saleTitle: String,
    val salePromotion: String,
    val saleAction: String,
    val saleActionLink: String
) : Serializable {
    companion object : f<CouponSale>() {
        override fun getEmpty() = empty
        @JvmField val empty = CouponSale("", "", "", "")

        override fun parse(jp: JsonParser): CouponSale {
            // skipChildren consumes an array value whole, and leaves a null or scalar value where
            // it is, so the caller continues after it.
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var saleTitle = ""
            var salePromotion = ""
            var saleAction = ""
            var saleActionLink = ""

            while(jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // getValueAsString yields the given default for null, object or array values and
                // turns numbers and booleans into text.
                jp.nextToken()
                when(fieldName) {
                    "saleTitle" -> saleTitle = jp.getValueAsString("")
                    "salePromotion" -> salePromotion = jp.getValueAsString("")
                    "saleAction" -> saleAction = jp.getValueAsString("")
                    "saleActionLink" -> saleActionLink = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Skips past object or array values of unknown keys, so the next nextToken lands
                // on a field name or the closing END_OBJECT.
                jp.skipChildren()
            }
            return CouponSale(saleTitle, salePromotion, saleAction, saleActionLink)
        }

        override fun serializeFields(t: CouponSale, jg: JsonGenerator) {
            jg.writeStringField("saleTitle", t.saleTitle)
            jg.writeStringField("salePromotion", t.salePromotion)
            jg.writeStringField("saleAction", t.saleAction)
            jg.writeStringField("saleActionLink", t.saleActionLink)
        }
    }
}
