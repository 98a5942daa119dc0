/*
 * Models a response envelope of a numeric code, a message and a list of MRidingConfig entries
 * carried under the key object, and parses it from JSON and writes it back. Parse fills locals
 * whose defaults match the empty instance, and serializeFields writes all three keys every time.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable


data class MCityRidingConfig(
    @JvmField val code: Int,
    @JvmField val message: String,
    @JvmField val data: List<MRidingConfig>
) : Serializable {

    companion object : f<MCityRidingConfig>() {

        @JvmField val empty = MCityRidingConfig(0, "", emptyList())

        override fun getEmpty(): MCityRidingConfig {
            return empty
        }

        override fun parse(jp: JsonParser): MCityRidingConfig {
            // not an object: skip the value and fall back to the empty instance
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var code = 0
            var message = ""
            var data = emptyList<MRidingConfig>()
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> {
                        code = jp.valueAsInt
                    }
                    "message" -> {
                        // getValueAsString with "" turns a JSON null or an object or array value
                        // into an empty string, so message is never null.
                        message = jp.getValueAsString("")
                    }
                    "object" -> {
                        data = MRidingConfig.nullAdapter().arrayAdapter().parse(jp)
                    }
                    else -> {
                        e.a(fieldName, this)
                    }
                }
                jp.skipChildren()
            }
            return MCityRidingConfig(code, message, data)
        }

        override fun serializeFields(t: MCityRidingConfig, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("message", t.message)
            // The object key is written even when data is empty, so the output always carries the
            // list.
            jg.writeFieldName("object")
            MRidingConfig.nullAdapter().arrayAdapter().serialize(t.data, jg, true)
        }
    }
}
