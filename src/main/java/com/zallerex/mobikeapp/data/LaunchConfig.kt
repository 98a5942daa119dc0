/*
 * Describes launch settings for a city: codes, a selected tab, an optional tab list, unlock
 * settings and a stale value. parse reads one JSON object into locals with defaults. It delegates
 * tabs to TabItem's array adapter and unlock to UnlockConfig.parse. serializeFields writes the
 * values back and leaves out tabs when it is null.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class LaunchConfig(
        @JvmField val cityCode: String,
        @JvmField val selectedTabId: Int,
        @JvmField val tabs: List<TabItem>?,
        @JvmField val unlock: UnlockConfig,
        @JvmField val stale: Int,
        @JvmField val adcode: String,
        @JvmField val eRegionId: String
) : Serializable {
    companion object : f<LaunchConfig>() {
        override fun getEmpty() = empty
        /**
         * tabs is null here, not an empty list, so a missing or non-object input leaves no tab
         * list.
         */
        @JvmField val empty = LaunchConfig("", 0, null, UnlockConfig.empty, 0, "", "")

        override fun parse(jp: JsonParser): LaunchConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var cityCode = ""
            var selectedTabId = 0
            var tabs: List<TabItem>? = null
            var unlock = UnlockConfig.empty
            // The JSON key stale fills this local and the key adcode fills adCode; output uses the
            // same JSON spellings.
            var staleConfig = 0
            var adCode = ""
            var eRegionId = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "cityCode" -> cityCode = jp.getValueAsString("")
                    "adcode" -> adCode = jp.getValueAsString("")
                    "eRegionId" -> eRegionId = jp.getValueAsString("")
                    "selectedTabId" -> selectedTabId = jp.valueAsInt
                    "tabs" -> tabs = TabItem.arrayAdapter().nullAdapter().parse(jp)
                    "unlock" -> unlock = UnlockConfig.parse(jp)
                    "stale" -> staleConfig = jp.valueAsInt
                    // unrecognized field name
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return LaunchConfig(cityCode, selectedTabId, tabs, unlock, staleConfig, adCode, eRegionId)
        }

        override fun serializeFields(t: LaunchConfig, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("selectedTabId", t.selectedTabId)
            // Leaving the key out keeps null across a round trip, because parse leaves tabs null
            // when the key is absent; an empty list is still written.
            if (t.tabs != null) {
                jg.writeFieldName("tabs")
                TabItem.arrayAdapter().serialize(t.tabs, jg, true)
            }
            jg.writeFieldName("unlock")
            UnlockConfig.serialize(t.unlock, jg, true)
            jg.writeNumberField("stale", t.stale)
            jg.writeStringField("adcode", t.adcode)
            jg.writeStringField("eRegionId", t.eRegionId)
        }
    }
}
