/*
 * Envelope that holds a PriceConfig under a "data" key and hands parsing and writing of the inner
 * object to PriceConfig's companion.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class PriceConfigResponse(val data: PriceConfig) : Serializable {
    companion object : f<PriceConfigResponse>() {
        override fun getEmpty() = empty
        @JvmField val empty: PriceConfigResponse = PriceConfigResponse(PriceConfig.empty)

        override fun parse(jp: JsonParser): PriceConfigResponse {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // Left as PriceConfig.empty if "data" is missing, and PriceConfig.parse itself returns
            // that value when "data" is null or not an object.
            var data: PriceConfig = PriceConfig.empty
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when(fieldName) {
                    "data" -> {
                        data = PriceConfig.parse(jp)
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                // Does nothing after a nested PriceConfig.parse, which stops on the inner
                // END_OBJECT; for other fields it skips any array or object value.
                jp.skipChildren()
            }
            return PriceConfigResponse(data)
        }

        override fun serializeFields(t: PriceConfigResponse, jg: JsonGenerator) {
            jg.writeFieldName("data")
            PriceConfig.serialize(t.data, jg, true)
        }


    }
}
