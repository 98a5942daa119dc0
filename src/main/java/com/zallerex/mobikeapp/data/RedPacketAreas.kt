package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectAdapter
import org.snailya.kotlinparsergenerator.UnknownFields

/**
 * Holds the red packet areas read from a JSON object with one "data" array field.
 */
data class RedPacketAreas(val data: List<RedPacketAreaInfo>) : Serializable {
    companion object : ObjectAdapter<RedPacketAreas>() {
        private val emptyAreas = RedPacketAreas(emptyList())
        override fun getEmpty(): RedPacketAreas = emptyAreas

        override fun parse(jp: JsonParser): RedPacketAreas {
            var data: List<RedPacketAreaInfo> = emptyList()
            // Anything other than an object yields the shared empty value; the token is skipped so
            // the parser stays past this value.
            if (jp.l() != JsonToken.START_OBJECT) {
                jp.j()
                return getEmpty()
            }
            while (jp.f() != JsonToken.END_OBJECT) {
                val fieldName = jp.s()
                // Moves from the field name onto its value before the value is read.
                jp.f()
                when (fieldName) {
                    "data" -> data = RedPacketAreaInfo.arrayAdapter().parse(jp)
                    else -> UnknownFields.onUnknownField(fieldName, Companion)
                }
                // Skips any part of the value left unread, so the next read lands on the next
                // field name.
                jp.j()
            }
            return RedPacketAreas(data)
        }

        override fun serializeFields(t: RedPacketAreas, jg: JsonGenerator) {
            jg.a("data")
            RedPacketAreaInfo.arrayAdapter().serialize(t.data, jg, true)
        }
    }

}
