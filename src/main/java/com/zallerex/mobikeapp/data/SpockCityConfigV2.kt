/*
 * Holds a city code and three integer amounts, and parses or writes them as a flat JSON object.
 * parse starts each field at its default, overwrites it when the matching key appears, and keeps
 * the default for keys that never show up. For example, {"cityCode":"x","startPrice":5} yields
 * ("x", 5, 0, 0). serializeFields writes all four fields every time, including zeros and empty
 * strings.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockCityConfigV2(
    val cityCode: String,
    val startPrice: Int,
    val outBanMoney: Int,
    val outMPLMoney: Int
) : Serializable {
    companion object : f<SpockCityConfigV2>() {
        override fun getEmpty() = empty
        @JvmField val empty = SpockCityConfigV2("", 0, 0, 0)
        override fun parse(jp: JsonParser): SpockCityConfigV2 {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var cityCode = ""
            var startPrice = 0
            var outBanMoney = 0
            var outMPLMoney = 0

            // The loop stops on the object's END_OBJECT and leaves the parser there, so the
            // skipChildren call in a caller such as SpockCityConfig.parse then does nothing.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val name = jp.currentName
                jp.nextToken()
                when (name) {
                    "cityCode" -> cityCode = jp.getValueAsString("")

                    "startPrice" -> startPrice = jp.intValue

                    "outBanMoney" -> outBanMoney = jp.intValue

                    "outMPLMoney" -> outMPLMoney = jp.intValue

                    else -> e.a(name, SpockCityConfigV2)
                }
                jp.skipChildren()
            }

            return SpockCityConfigV2(cityCode, startPrice, outBanMoney, outMPLMoney)

        }

        override fun serializeFields(t: SpockCityConfigV2, jg: JsonGenerator) {
            jg.writeStringField("cityCode", t.cityCode)
            jg.writeNumberField("startPrice", t.startPrice)
            jg.writeNumberField("outBanMoney", t.outBanMoney)
            jg.writeNumberField("outMPLMoney", t.outMPLMoney)
        }
    }
}
