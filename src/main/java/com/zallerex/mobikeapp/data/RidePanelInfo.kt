/*
 * Holds a type, a VIP level, text, and a charge-rule link with its description, read from and
 * written to a JSON object with the same five keys. Missing values keep the empty defaults.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RidePanelInfo(
    @JvmField val type: String,
    @JvmField val vipType: Int,
    @JvmField val content: String,
    @JvmField val chargeRuleUrl: String,
    @JvmField val chargeRuleDes: String
) : Serializable {
    companion object : f<RidePanelInfo>() {
        override fun getEmpty() = empty

        @JvmField val empty: RidePanelInfo = RidePanelInfo("", 0, "", "", "")

        override fun parse(jp: JsonParser): RidePanelInfo {
            // Anything but an object is skipped whole and yields the shared empty instance.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var type = ""
            var vipType = 0
            var content = ""
            var chargeRuleUrl = ""
            var chargeRuleDes = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()

                when (fieldName) {
                    "type" -> type = jp.getValueAsString("")
                    "vipType" -> vipType = jp.valueAsInt
                    "content" -> content = jp.getValueAsString("")
                    "chargeRuleUrl" -> chargeRuleUrl = jp.getValueAsString("")
                    "chargeRuleDes" -> chargeRuleDes = jp.getValueAsString("")
                    else -> e.a(fieldName, RidePanelInfo)
                }

                // Skips an unread array or object value so the loop resumes at the next field
                // name.
                jp.skipChildren()
            }

            return RidePanelInfo(
                type = type,
                vipType = vipType,
                content = content,
                chargeRuleUrl = chargeRuleUrl,
                chargeRuleDes = chargeRuleDes
            )
        }

        override fun serializeFields(t: RidePanelInfo, jg: JsonGenerator) {
            jg.writeStringField("type", t.type)
            jg.writeNumberField("vipType", t.vipType)
            jg.writeStringField("content", t.content)
            jg.writeStringField("chargeRuleUrl", t.chargeRuleUrl)
            jg.writeStringField("chargeRuleDes", t.chargeRuleDes)
        }
    }

    /**
     * Appends pageSource=RIDING with the right separator: "/rule" becomes
     * "/rule?pageSource=RIDING", while "/rule?a=1" becomes "/rule?a=1&pageSource=RIDING".
     */
    fun chargeRuleUrlWithPageSourceRiding(): String {
        return if (chargeRuleUrl.contains("?"))  "$chargeRuleUrl&pageSource=RIDING" else "$chargeRuleUrl?pageSource=RIDING"
    }

    /**
     * Any nonzero vipType counts, negative values included; 0, the parse default, does not.
     */
    fun isVIP(): Boolean {
        return vipType != 0
    }

}
