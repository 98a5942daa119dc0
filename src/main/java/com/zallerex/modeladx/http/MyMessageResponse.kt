package com.zallerex.modeladx.http

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * JSON key "data" carries messageList. A missing key, or a non-object body, yields an empty list
 * and never null.
 */
data class MyMessageResponse(val messageList:List<MessageItem>):Serializable{

    companion object : f<MyMessageResponse>() {

        /**
         * One shared instance is returned for every empty or non-object input, so callers must not
         * rely on getting a distinct object back.
         */
        private val empty = MyMessageResponse(emptyList())

        override fun getEmpty(): MyMessageResponse {
            return emptyValue()
        }

        override fun parse(parser: JsonParser): MyMessageResponse {
            return parseBody(parser)
        }

        override fun serializeFields(o: MyMessageResponse, generator: JsonGenerator) {
            writeBody(o, generator)
        }

        fun emptyValue(): MyMessageResponse {
            return empty
        }

        fun parseBody(jp: JsonParser): MyMessageResponse {
            val token = jp.currentToken
            // Skipping the whole value keeps the parser past a non-object input, such as an array
            // or scalar, for the caller.
            if (token != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return emptyValue()
            }
            var messageList: List<MessageItem> = emptyList()

            // When a key repeats, the last occurrence wins.
            while (jp.nextToken() !== JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "data" -> messageList = MessageItem.arrayAdapter().parse(jp) as List<MessageItem>

                    else -> e.a(fieldName, MyMessageResponse)
                }
                // Consumes any object or array value left unread by an unhandled key. It does
                // nothing after a value that was already fully parsed.
                jp.skipChildren()
            }
            return MyMessageResponse(messageList)
        }


        protected  fun writeBody(t: MyMessageResponse, jg: JsonGenerator) {
            // Writes only fields; the enclosing braces are left to the caller.
            jg.writeFieldName("data")
            MessageItem.arrayAdapter().serialize(t.messageList, jg, true)
        }

    }

}
