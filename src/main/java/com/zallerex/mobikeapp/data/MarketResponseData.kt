package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class MarketResponseData(@JvmField val access_token: String,
                              @JvmField val cookie_key: String,
                              @JvmField val cookie_value: String):Serializable {
    companion object : JsonObjectParser<MarketResponseData>() {
        override val empty: MarketResponseData = MarketResponseData("", "", "")

        override fun parse(jp: JsonParser): MarketResponseData {
            // A value that is not an object gives three empty strings rather than an error.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return MarketResponseData.empty
            }

            // Each string defaults to "" so a missing key and an empty value read the same way.
            var access_token = ""
            var cookie_key = ""
            var cookie_value = ""

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "access_token" -> access_token = jp.getValueAsString("")
                    "cookie_key" -> cookie_key = jp.getValueAsString("")
                    "cookie_value" -> cookie_value = jp.getValueAsString("")
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }

            return MarketResponseData(access_token, cookie_key, cookie_value)
        }

        override fun serializeFields(t: MarketResponseData, jg: JsonGenerator) {
            // Key names mirror parse exactly; renaming one side alone breaks reading back a
            // written value.
            jg.a("access_token",t.access_token)
            jg.a("cookie_key",t.cookie_key)
            jg.a("cookie_value",t.cookie_value)
        }

    }
}
