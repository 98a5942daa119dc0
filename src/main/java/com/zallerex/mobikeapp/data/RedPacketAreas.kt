/*
 * Holds a list of area entries and converts it to and from a JSON object of the form {"data":
 * [...]} with Jackson's streaming parser and generator. Parsing walks the object's fields, hands
 * "data" to RedPacketAreaInfo's array adapter and passes any other name to e.a.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class RedPacketAreas(val data: List<RedPacketAreaInfo>) : Serializable {
    companion object : f<RedPacketAreas>() {
        private val emptyAreas = RedPacketAreas(emptyList())
        override fun getEmpty(): RedPacketAreas = emptyAreas

        override fun parse(jp: JsonParser): RedPacketAreas {
            var data: List<RedPacketAreaInfo> = emptyList()
            // A value that is not an object, such as null or an array, is skipped whole and gives
            // the shared empty instance, so the caller's parser stays in step.
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> data = RedPacketAreaInfo.arrayAdapter().parse(jp)
                    else -> e.a(fieldName, Companion)
                }
                // Steps past any nested value left unread so the next token is a field name or the
                // closing brace.
                jp.skipChildren()
            }
            return RedPacketAreas(data)
        }

        override fun serializeFields(t: RedPacketAreas, jg: JsonGenerator) {
            jg.writeFieldName("data")
            RedPacketAreaInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }

}
