/*
 * Reads and writes a treasure activity's string id and ongoing flag as a flat JSON object, and
 * returns the shared empty instance for input that is not an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class TreasureActivity(
    val id: String,
    val ongoing: Boolean,
) : Serializable {
    companion object : f<TreasureActivity>() {
        override fun getEmpty() = empty
        @JvmField val empty = TreasureActivity("", false)

        override fun parse(jp: JsonParser): TreasureActivity {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var id = ""
            var ongoing = false
            // Each turn reads one field name, advances to its value and handles it. skipChildren
            // then moves past any nested object or array value, which leaves the parser before the
            // next field name.
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "id" -> id = jp.getValueAsString("")
                    "ongoing" -> ongoing = jp.valueAsBoolean
                    else -> e.a(fieldName, TreasureActivity)
                }
                jp.skipChildren()
            }
            return TreasureActivity(id, ongoing)
        }

        override fun serializeFields(t: TreasureActivity, jg: JsonGenerator) {
            jg.writeStringField("id", t.id)
            jg.writeBooleanField("ongoing", t.ongoing)
        }
    }
}
