/*
 * Holds a user's fence penalty status and the banner texts, read from and written to JSON with
 * Jackson's streaming parser and generator. The companion's parse reads one JSON object field by
 * field into locals and then builds the instance, and serializeFields writes the same four keys
 * back. Two helpers map userStatus to a UI action: 1 or 2 shows the banner, and 3 opens the page.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class I18nFencePenaltyInfo(
        @JvmField val userStatus: Int,
        @JvmField val lastPenaltyOrderId: String,
        @JvmField val bannerText: String,
        @JvmField val bannerButtonText: String
) : Serializable {
    companion object : f<I18nFencePenaltyInfo>() {
        override fun getEmpty() = empty
        /**
         * Returned by parse when the current token is not an object; its status of 0 matches
         * neither helper, so it shows no banner and no page.
         */
        @JvmField val empty: I18nFencePenaltyInfo = I18nFencePenaltyInfo(0, "", "", "")

        override fun parse(jp: JsonParser): I18nFencePenaltyInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var userStatus = 0
            var lastPenaltyOrderId = ""
            var bannerText = ""
            var bannerButtonText = ""

            // Keys may arrive in any order; a missing key keeps its default and a repeated key
            // keeps its last value.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "userStatus" -> userStatus = jp.valueAsInt
                    "lastPenaltyOrderId" -> lastPenaltyOrderId = jp.getValueAsString("")
                    "bannerText" -> bannerText = jp.getValueAsString("")
                    "bannerButtonText" -> bannerButtonText = jp.getValueAsString("")
                    // unrecognized field name
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return I18nFencePenaltyInfo(userStatus, lastPenaltyOrderId, bannerText, bannerButtonText)

        }

        override fun serializeFields(t: I18nFencePenaltyInfo, jg: JsonGenerator) {
            jg.writeNumberField("userStatus", t.userStatus)
            jg.writeStringField("lastPenaltyOrderId", t.lastPenaltyOrderId)
            jg.writeStringField("bannerText", t.bannerText)
            jg.writeStringField("bannerButtonText", t.bannerButtonText)
        }
    }

    fun shouldShowPenaltyBanner() = userStatus == 2 || userStatus == 1

    fun shouldPopupPenaltyH5Page() = userStatus == 3
}
