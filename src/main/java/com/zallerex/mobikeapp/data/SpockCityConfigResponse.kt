/*
 * Wraps the city configuration in a response envelope with a numeric code and a message, and maps
 * it to and from JSON. parse expects the parser on the envelope's START_OBJECT, reads code and
 * message as scalars and delegates data to SpockCityConfig.parse. Fields that are absent keep the
 * defaults from empty. serializeFields writes the envelope fields in order, then the nested data
 * object.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockCityConfigResponse(
    val code: Int,
    val message: String,
    val data: SpockCityConfig
) : Serializable {
    companion object : f<SpockCityConfigResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty = SpockCityConfigResponse(0, "", SpockCityConfig.empty)
        override fun parse(jp: JsonParser): SpockCityConfigResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var code = 0
            var message = ""
            var data = SpockCityConfig.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val name = jp.currentName
                jp.nextToken()
                when (name) {
                    "code" -> code = jp.intValue

                    "message" -> message = jp.getValueAsString("")

                    "data" -> data = SpockCityConfig.parse(jp)

                    else -> e.a(name, SpockCityConfigResponse)
                }
                jp.skipChildren()
            }
            // If a key appears twice, the later value wins, because each occurrence overwrites the
            // variable.
            return SpockCityConfigResponse(code, message, data)
        }

        override fun serializeFields(t: SpockCityConfigResponse, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            jg.writeFieldName("data")
            SpockCityConfig.serialize(t.data, jg, true)
        }
    }
}
