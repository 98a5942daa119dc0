package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.d
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The JSON keys match the property names exactly, including "unreadMegCount". Renaming a property
 * without its key breaks parsing of stored or received data.
 */
data class RedPoint4Message(val broadCast: BroadcastMessage, val unreadMegCount: Int, val redPointIds:List<String>):Serializable{
    companion object : f<RedPoint4Message>() {

        /**
         * Shared empty instance: an empty broadcast, a count of 0 and no ids.
         */
        private val empty = RedPoint4Message(BroadcastMessage.getEmpty(), 0, emptyList())


        override fun getEmpty(): RedPoint4Message {
            return emptyValue()
        }

        override fun parse(parser: JsonParser): RedPoint4Message {
            return parseBody(parser)
        }

        override fun serializeFields(o: RedPoint4Message, generator: JsonGenerator) {
            writeBody(o, generator)
        }

        fun emptyValue(): RedPoint4Message {
            return empty
        }

        fun parseBody(jp: JsonParser): RedPoint4Message {
            val token = jp.currentToken
            // A non-object body is skipped whole and yields the shared empty instance.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyValue()
            }
            var broadCast = BroadcastMessage.getEmpty()
            // Stays 0 when the key is absent, so a missing count cannot be told apart from a real
            // zero.
            var unreadMegCount = 0
            var redPointIds: List<String> = emptyList()

            // A repeated key keeps its last value.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "broadCast" -> broadCast = BroadcastMessage.parse(jp)
                    "unreadMegCount" -> unreadMegCount = jp.valueAsInt
                    "redPointIds" -> redPointIds = d.h().arrayAdapter().parse(jp) as List<String>
                    else -> e.a(fieldName, RedPoint4Message)
                }
                // Skips any nested value left unread so the next iteration starts on a field name.
                jp.skipChildren()
            }
            return RedPoint4Message(broadCast, unreadMegCount, redPointIds)
        }

        protected  fun writeBody(t: RedPoint4Message, jg: JsonGenerator) {
            // Emits only the fields, in the order broadCast, unreadMegCount, redPointIds. The
            // enclosing braces come from the caller.
            jg.writeFieldName("broadCast")
            BroadcastMessage.serialize(t.broadCast, jg, true)
            jg.writeNumberField("unreadMegCount", t.unreadMegCount)
            jg.writeFieldName("redPointIds")
            d.h().arrayAdapter().serialize(t.redPointIds, jg, true)
        }

    }
}
