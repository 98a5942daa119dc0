/*
 * Parses and writes a flat JSON object with three string fields, access_token, cookie_key and
 * cookie_value, which serves as the data part of MarketResponse. parse fills local defaults,
 * overwrites those whose keys appear and builds the instance at the closing brace. serializeFields
 * always writes all three keys in a fixed order, including empty ones.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MarketResponseData(@JvmField val access_token: String,
                              @JvmField val cookie_key: String,
                              @JvmField val cookie_value: String):Serializable {
    companion object : f<MarketResponseData>() {
        override fun getEmpty() = empty
        @JvmField val empty: MarketResponseData = MarketResponseData("", "", "")

        override fun parse(jp: JsonParser): MarketResponseData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return MarketResponseData.empty
            }

            var access_token = ""
            var cookie_key = ""
            var cookie_value = ""

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // getValueAsString falls back to "" when the value is null or is an object or
                // array, so fields are never null. For example, "cookie_key": null leaves
                // cookie_key as "", while a number such as 42 becomes the text "42".
                when (fieldName) {
                    "access_token" -> access_token = jp.getValueAsString("")
                    "cookie_key" -> cookie_key = jp.getValueAsString("")
                    "cookie_value" -> cookie_value = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }

            return MarketResponseData(access_token, cookie_key, cookie_value)
        }

        override fun serializeFields(t: MarketResponseData, jg: JsonGenerator) {
            jg.writeStringField("access_token", t.access_token)
            jg.writeStringField("cookie_key", t.cookie_key)
            jg.writeStringField("cookie_value", t.cookie_value)
        }

    }
}
