/*
 * Models one message entry, with its text, image, link, a time window, a red-point value and
 * record info, and reads and writes it as JSON through its companion. parse requires the parser to
 * sit on START_OBJECT and fills locals from matching keys; the JSON key "id" maps to messageId in
 * both directions. serializeFields emits the same keys, delegating recordInfo to AdxRecordInfo so
 * that its parse and serialize stay symmetric.
 */
package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class MessageItem(
        @JvmField val messageId: String,

        @JvmField val type: Int,

        @JvmField val title: String,

        @JvmField val content: String,

        @JvmField val image: String,

        @JvmField val link: String,

        @JvmField val startTime: Long,

        @JvmField val endTime: Long,

        @JvmField val redPoint: Int,

        @JvmField val recordInfo: AdxRecordInfo
):Serializable {
    companion object : f<MessageItem>() {
        /**
         * Shared default returned by getEmpty; its times and counters are zero and every string is
         * empty.
         */
        private val empty = MessageItem("", 0, "", "", "", "", 0, 0, 0, AdxRecordInfo.getEmpty())

        override fun getEmpty(): MessageItem {
            return MessageItem.empty
        }

        override fun parse(jp: JsonParser): MessageItem {
            var messageId = ""
            var type = 0
            var title = ""
            var content = ""
            var image = ""
            var link = ""
            var startTime = 0L
            var endTime = 0L
            var redPoint = 0
            var recordInfo = AdxRecordInfo.getEmpty()

            // If the current token is not START_OBJECT, for example a JSON null, no fields are
            // read and the shared empty instance is returned.
            if (jp.currentToken !== JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            // The loop stops at this object's own END_OBJECT, because nested objects are consumed
            // by AdxRecordInfo.parse or by skipChildren below.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                var fieldName = jp.currentName
                jp.nextToken()
                // Jackson's lenient accessors coerce values: "type": "3" becomes 3 through
                // valueAsInt, while "type": "abc" or null gives 0. A string field holding an
                // object or null falls back to the given default. startTime and endTime are read
                // as Long, so values beyond the Int range are kept.
                when (fieldName) {
                    "id" -> messageId = jp.getValueAsString("")
                    "type" -> type = jp.valueAsInt
                    "title" -> title = jp.getValueAsString("")
                    "content" -> content = jp.getValueAsString("")
                    "image" -> image = jp.getValueAsString("")
                    "link" -> link = jp.getValueAsString("")
                    "startTime" -> startTime = jp.valueAsLong
                    "endTime" -> endTime = jp.valueAsLong
                    "redPoint" -> redPoint = jp.valueAsInt
                    "recordInfo" -> recordInfo = AdxRecordInfo.parse(jp)
                    // unknown field
                    else -> e.a(fieldName, MessageItem)
                }
                // Keeps the token stream aligned when an unhandled key carries an array or object
                // value.
                jp.skipChildren()
            }
            return MessageItem(messageId, type, title, content, image, link, startTime, endTime, redPoint, recordInfo)
        }

        override fun serializeFields(t: MessageItem, jg: JsonGenerator) {
            // Written as "id" to match the key that parse reads into messageId.
            jg.writeStringField("id", t.messageId)
            jg.writeNumberField("type", t.type)
            jg.writeStringField("title", t.title)
            jg.writeStringField("content", t.content)
            jg.writeStringField("image", t.image)
            jg.writeStringField("link", t.link)
            jg.writeNumberField("startTime", t.startTime)
            jg.writeNumberField("endTime", t.endTime)
            jg.writeNumberField("redPoint", t.redPoint)

            jg.writeFieldName("recordInfo")
            // recordInfo is always written, even when it holds AdxRecordInfo's empty value.
            AdxRecordInfo.serialize(t.recordInfo, jg, true)
        }
    }
}
