/*
 * Carries three string values (times, result and type) and converts them to and from a JSON object
 * using Jackson's streaming parser and generator.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class PrizeMoCoinInfo(
    val times: String,
    val result: String,
    val type: String
) : Serializable {
    companion object : f<PrizeMoCoinInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty: PrizeMoCoinInfo = PrizeMoCoinInfo("", "", "")

        /**
         * Expects the parser on the object's START_OBJECT and returns with it on the matching
         * END_OBJECT.
         */
        override fun parse(jp: JsonParser): PrizeMoCoinInfo {
            if(jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            // All three default to "", and because getValueAsString renders numbers and booleans
            // as text, a numeric times value still parses.
            var times = ""
            var result = ""
            var type = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "times" -> times = jp.getValueAsString("")
                    "result" -> result = jp.getValueAsString("")
                    "type" -> type = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Keeps the loop on object-level tokens when a value is itself an object or array.
                jp.skipChildren()
            }
            return PrizeMoCoinInfo(times, result, type)
        }

        override fun serializeFields(t: PrizeMoCoinInfo, jg: JsonGenerator) {
            jg.writeStringField("times", t.times)
            jg.writeStringField("result", t.result)
            jg.writeStringField("type", t.type)
        }
    }
}
