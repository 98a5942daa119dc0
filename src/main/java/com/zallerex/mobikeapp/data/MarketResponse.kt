/*
 * Maps a JSON object with code, msg and data keys to a MarketResponse and back, passing the nested
 * data object to MarketResponseData's parser and serializer. Absent keys keep the defaults 0,
 * empty string and MarketResponseData.empty, and a repeated key keeps its last value.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class MarketResponse(@JvmField val code: Int,@JvmField val msg:String,@JvmField val data: MarketResponseData):Serializable {

    companion object : f<MarketResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: MarketResponse = MarketResponse(0, "", MarketResponseData.empty)

        override fun parse(jp: JsonParser): MarketResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return MarketResponse.empty
            }

            var code = 0
            var msg = ""
            var data = MarketResponseData.empty

            // Each pass reads a field name, moves to its value and dispatches on the name.
            // skipChildren then steps past any object or array value the branch left unread, so
            // the next nextToken lands on the following field name or the closing brace.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.valueAsInt
                    "msg" -> msg = jp.getValueAsString("")
                    "data" -> data = MarketResponseData.parse(jp)
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return MarketResponse(code, msg, data)
        }

        override fun serializeFields(t: MarketResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("msg", t.msg)
            jg.writeFieldName("data")
            MarketResponseData.serialize(t.data,jg,true)
        }
    }
}
