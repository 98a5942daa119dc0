/*
 * Holds a user's money amounts, this week's ride count against its limit, and a status code, and
 * moves them between the object and JSON with Jackson. serializeFields emits the five values as
 * number fields inside an object the caller opens and closes. parse reads one JSON object back and
 * leaves any missing key at 0.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MMvpUserConfig(
    val money: Int,
    val mvpMoney: Int,
    val weekRidingCount: Int,//本周已骑行次数
    val limitRidingCount: Int,//本周限制骑行次数
    val status: Int
) : Serializable {
    companion object : f<MMvpUserConfig>() {
        override fun serializeFields(config: MMvpUserConfig, jg: JsonGenerator) {
            jg.writeNumberField("money", config.money)
            jg.writeNumberField("mvpMoney", config.mvpMoney)
            jg.writeNumberField("weekRidingCount", config.weekRidingCount)
            jg.writeNumberField("limitRidingCount", config.limitRidingCount)
            jg.writeNumberField("status", config.status)
        }

        /**
         * Handed out by getEmpty; its five zeros are the same values parse produces from an empty
         * {} object.
         */
        private val emptyConfig = MMvpUserConfig(0, 0, 0, 0, 0)

        override fun getEmpty(): MMvpUserConfig
             = emptyConfig

        override fun parse(jp: JsonParser): MMvpUserConfig {
            // The parser's current token must be this object's START_OBJECT; anything else, such
            // as a bare number, returns early.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var money = 0
            var mvpMoney = 0
            var weekRidingCount = 0
            var limitRidingCount = 0
            var status = 0

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "money" -> money = jp.valueAsInt
                    "mvpMoney" -> mvpMoney = jp.valueAsInt
                    "weekRidingCount" -> weekRidingCount = jp.valueAsInt
                    "limitRidingCount" -> limitRidingCount = jp.valueAsInt
                    "status" -> status = jp.valueAsInt
                    else -> e.a(fieldName, this)
                }
                // Passes over nested object or array values so that the next key is read at this
                // object's depth.
                jp.skipChildren()
            }

            return MMvpUserConfig(
                money, mvpMoney, weekRidingCount, limitRidingCount, status
            )
        }
    }
}
