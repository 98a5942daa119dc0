/*
 * Carries a broadcast message as three strings and maps it to and from a flat JSON object with
 * Jackson's streaming API. parse tolerates missing, null or unknown keys by keeping empty-string
 * defaults, and serializeFields writes title, messageId and content in that order.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class BroadcastMessage(
    @JvmField val title: String,
    @JvmField val messageId: String,
    @JvmField val content: String
) : Serializable {
    companion object : f<BroadcastMessage>() {
        private val empty = BroadcastMessage("", "", "")

        override fun getEmpty(): BroadcastMessage = empty

        override fun parse(jp: JsonParser): BroadcastMessage {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }
            var title = ""
            var messageId = ""
            var content = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves from the FIELD_NAME onto its value; a numeric value such as 42 then reads
                // back as the text "42", while a null, object or array yields "".
                jp.nextToken()
                when (fieldName) {
                    "title" -> title = jp.getValueAsString("")
                    "messageId" -> messageId = jp.getValueAsString("")
                    "content" -> content = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return BroadcastMessage(title, messageId, content)
        }

        override fun serializeFields(t: BroadcastMessage, jg: JsonGenerator) {
            jg.writeStringField("title", t.title)
            jg.writeStringField("messageId", t.messageId)
            jg.writeStringField("content", t.content)
        }
    }
}
