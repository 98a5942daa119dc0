/*
 * Pairs a city-specific configuration with a common one and reads or writes both as nested JSON
 * objects. parse walks the outer object and hands each known field's value to the matching nested
 * type's parse, which starts on that value's START_OBJECT. serializeFields writes each field name
 * and then lets the nested type serialize the value, so the output uses the same field names that
 * parse accepts.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockCityConfig(
    val spockCityConfigV2: SpockCityConfigV2,
    val commonConfig: SpockCommonConfig
) : Serializable {
    companion object : f<SpockCityConfig>() {
        override fun getEmpty() = empty
        /**
         * Built from the nested types' own empty values, so a missing field or a non-object input
         * never produces a null part.
         */
        @JvmField val empty = SpockCityConfig(SpockCityConfigV2.empty, SpockCommonConfig.empty)
        override fun parse(jp: JsonParser): SpockCityConfig {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var spockCityConfigV2 = SpockCityConfigV2.empty
            var commonConfig = SpockCommonConfig.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val name = jp.currentName
                jp.nextToken()
                when (name) {
                    "spockCityConfigV2" -> spockCityConfigV2 = SpockCityConfigV2.parse(jp)

                    "commonConfig" -> commonConfig = SpockCommonConfig.parse(jp)

                    else -> e.a(name, SpockCityConfig)
                }
                // After a nested parse the current token is that object's END_OBJECT, so this call
                // does nothing there; it matters for other keys, where the whole value must be
                // stepped over.
                jp.skipChildren()
            }
            return SpockCityConfig(spockCityConfigV2, commonConfig)
        }

        override fun serializeFields(t: SpockCityConfig, jg: JsonGenerator) {
            jg.writeFieldName("spockCityConfigV2")
            SpockCityConfigV2.serialize(t.spockCityConfigV2, jg, true)
            jg.writeFieldName("commonConfig")
            SpockCommonConfig.serialize(t.commonConfig, jg, true)
        }
    }
}
