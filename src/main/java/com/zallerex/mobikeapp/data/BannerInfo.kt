/*
 * Holds a banner's message, button text and click URL, and its companion reads and writes them as
 * JSON. The JSON keys differ from the property names: bannerBoxMessage maps to statusBarMsg,
 * bannerBoxButton to statusBarBtnTxt, and bannerBoxUrl to statusClickUrl, in both directions.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BannerInfo(val statusBarMsg: String, val statusBarBtnTxt: String, val statusClickUrl: String) : Serializable {
    companion object : f<BannerInfo>() {

        @JvmField val empty = BannerInfo("", "", "")

        override fun getEmpty(): BannerInfo {
            return empty
        }

        override fun parse(jp: JsonParser): BannerInfo {
            // Any value that is not an object, such as null or an array, is skipped whole and
            // yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var statusBarMsg = ""
            var statusBarBtnTxt = ""
            var statusClickUrl = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the field name onto its value; keys absent from the input keep their
                // empty-string defaults, and a repeated key keeps its last value.
                jp.nextToken()
                when (fieldName) {
                    "bannerBoxUrl" -> statusClickUrl = jp.getValueAsString("")
                    "bannerBoxMessage" -> statusBarMsg = jp.getValueAsString("")
                    "bannerBoxButton" -> statusBarBtnTxt = jp.getValueAsString("")
                    else -> e.a(fieldName, BannerInfo.Companion)
                }
                // Skips an object or array value, such as one under an unknown key, so the next
                // loop step lands on a field name or the closing brace.
                jp.skipChildren()
            }
            return BannerInfo(statusBarMsg, statusBarBtnTxt, statusClickUrl)
        }

        /**
         * Writes only the three fields, without opening or closing the object.
         */
        override fun serializeFields(t: BannerInfo, jg: JsonGenerator) {
            jg.writeStringField("bannerBoxMessage", t.statusBarMsg)
            jg.writeStringField("bannerBoxButton", t.statusBarBtnTxt)
            jg.writeStringField("bannerBoxUrl", t.statusClickUrl)
        }
    }
}
