/*
 * Holds a Bluetooth MAC address and a command string and converts them to and from JSON with
 * streaming Jackson calls. The companion's parse reads one object field by field, starting from
 * its START_OBJECT token, and serializeFields writes the same two fields back under the same
 * names.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class SpockBLEResult(
    val btMacAddress: String,
    val btCommand: String
) : Serializable {
    companion object : f<SpockBLEResult>() {
        override fun getEmpty() = empty
        /**
         * Fallback returned when the input is not an object, with both fields as empty strings.
         */
        @JvmField val empty = SpockBLEResult("", "")
        override fun parse(jp: JsonParser): SpockBLEResult {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var btMacAddress = ""
            var btCommand = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val name = jp.currentName
                // Moves from the field name to its value, so getValueAsString reads the value and
                // not the name; a null, object or array value yields "".
                jp.nextToken()
                when (name) {
                    "btMacAddress" -> btMacAddress = jp.getValueAsString("")

                    "btCommand" -> btCommand = jp.getValueAsString("")

                    else -> e.a(name, SpockBLEResult)
                }
                // When the value is an object or array, this skips to its closing token so the
                // next nextToken lands on the following field name; scalar values are left as they
                // are.
                jp.skipChildren()
            }
            return SpockBLEResult(btMacAddress, btCommand)
        }

        override fun serializeFields(t: SpockBLEResult, jg: JsonGenerator) {
            jg.writeStringField("btMacAddress", t.btMacAddress)
            jg.writeStringField("btCommand", t.btCommand)
        }
    }
}
