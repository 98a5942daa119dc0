package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.JsonObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class MarketResponse(@JvmField val code: Int,@JvmField val msg:String,@JvmField val data: MarketResponseData):Serializable {

    companion object : JsonObjectParser<MarketResponse>() {
        override val empty: MarketResponse = MarketResponse(0, "", MarketResponseData.empty)

        override fun parse(jp: JsonParser): MarketResponse {
            // Non-object input returns the shared empty value instead of throwing.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return MarketResponse.empty
            }

            // These defaults survive when a key is missing: code 0, msg "", data empty.
            var code = 0
            var msg = ""
            var data = MarketResponseData.empty

            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                jp.f()
                when (fieldName) {
                    "code" -> code = jp.K()
                    "msg" -> msg = jp.getValueAsString("")
                    "data" -> data = MarketResponseData.parse(jp)
                    else -> UnknownFieldHandler.handle(fieldName, this)
                }
                jp.j()
            }
            return MarketResponse(code, msg, data)
        }

        override fun serializeFields(t: MarketResponse, jg: JsonGenerator) {
            // Keys here must match the strings in parse for a written value to read back
            // unchanged.
            jg.a("code",t.code)
            jg.a("msg",t.msg)
            jg.a("data")
            MarketResponseData.serialize(t.data,jg,true)
        }
    }
}
