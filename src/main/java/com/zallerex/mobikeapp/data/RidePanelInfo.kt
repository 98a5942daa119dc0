package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.FieldHandler
import org.snailya.kotlinparsergenerator.ObjectParser
import java.io.Serializable

/**
 * Panel details for a ride; vipType zero means not VIP, as isVIP shows.
 */
data class RidePanelInfo(
    @JvmField val type: String,
    @JvmField val vipType: Int,
    @JvmField val content: String,
    @JvmField val chargeRuleUrl: String,
    @JvmField val chargeRuleDes: String
) : Serializable {
    companion object : ObjectParser<RidePanelInfo>() {

        /**
         * Every string is empty and vipType is 0, so empty reads as a non-VIP panel.
         */
        override val empty: RidePanelInfo = RidePanelInfo("", 0, "", "", "")

        override fun parse(jp: JsonParser): RidePanelInfo {
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return empty
            }

            // Defaults match empty, so a key missing from the JSON gives the same value as empty.
            var type = ""
            var vipType = 0
            var content = ""
            var chargeRuleUrl = ""
            var chargeRuleDes = ""

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()

                when (fieldName) {
                    "type" -> type = jp.a("")
                    "vipType" -> vipType = jp.K()
                    "content" -> content = jp.a("")
                    "chargeRuleUrl" -> chargeRuleUrl = jp.a("")
                    "chargeRuleDes" -> chargeRuleDes = jp.a("")
                    else -> FieldHandler.instance.handle(fieldName, RidePanelInfo)
                }

                jp.j()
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
            jg.a("type", t.type)
            jg.a("vipType", t.vipType)
            jg.a("content", t.content)
            jg.a("chargeRuleUrl", t.chargeRuleUrl)
            jg.a("chargeRuleDes", t.chargeRuleDes)
        }
    }

    /**
     * Adds the parameter with '&' if the URL already has a query and with '?' if not. For example
     * "a?x=1" becomes "a?x=1&pageSource=RIDING" and "a" becomes "a?pageSource=RIDING". An empty
     * URL gives "?pageSource=RIDING".
     */
    fun chargeRuleUrlWithPageSourceRiding(): String {
        return if (chargeRuleUrl.contains("?"))  "$chargeRuleUrl&pageSource=RIDING" else "$chargeRuleUrl?pageSource=RIDING"
    }

    /**
     * Any nonzero vipType counts as VIP, including negative values.
     */
    fun isVIP(): Boolean {
        return vipType != 0
    }

}
