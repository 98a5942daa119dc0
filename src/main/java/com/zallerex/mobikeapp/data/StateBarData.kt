/*
 * Parses and writes a six-field state bar record: type, status and id as ints, and msg, buttonTips
 * and link as strings. Each member is matched by key in any order. A member that isn't present
 * keeps its zero or empty default, which are the same values the shared empty instance holds.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class StateBarData(
    val type: Int,
    val msg: String,
    val buttonTips: String,
    val status: Int,
    val id: Int,
    val link: String
) : Serializable {

    companion object : f<StateBarData>() {
        override fun getEmpty() = empty
        override fun parse(jp: JsonParser): StateBarData {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var type: Int = 0
            var msg: String = ""
            var buttonTips: String = ""
            var status: Int = 0
            var id: Int = 0
            var link: String = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "type" -> type = jp.valueAsInt
                    "msg" -> msg = jp.getValueAsString("")
                    "buttonTips" -> buttonTips = jp.getValueAsString("")
                    "status" -> status = jp.valueAsInt
                    "id" -> id = jp.valueAsInt
                    "link" -> link = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // This skips a nested object or array under a key that isn't recognised. It does
                // nothing for scalar values.
                jp.skipChildren()
            }
            return StateBarData(type, msg, buttonTips, status, id, link)
        }

        @JvmField val empty: StateBarData = StateBarData(0, "", "", 0, 0, "")

        /**
         * Writes only the six members, under the same keys parse reads, so feeding the output back
         * to parse rebuilds an equal object.
         */
        override fun serializeFields(t: StateBarData, jg: JsonGenerator) {
            jg.writeNumberField("type", t.type)
            jg.writeStringField("msg", t.msg)
            jg.writeStringField("buttonTips", t.buttonTips)
            jg.writeNumberField("status", t.status)
            jg.writeNumberField("id", t.id)
            jg.writeStringField("link", t.link)
        }
    }
}
