/*
 * Carries a numeric warning code with a title and message text, each mapped to a JSON key of the
 * same name. parse starts from 0 and empty strings, overwrites them from matching keys, and
 * returns the shared empty instance when the input is not an object. serializeFields writes the
 * code as a JSON number and the texts as strings.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class WarnMessage(val warnCode: Int, val title: String, val message: String) : Serializable {
    companion object Companion : f<WarnMessage>() {
        /**
         * 0 is both the parse default and the fallback instance's code, so a parsed 0 cannot be
         * told apart from a missing warnCode key.
         */
        @JvmField val empty = WarnMessage(0, "", "")

        override fun getEmpty(): WarnMessage {
            return empty
        }

        override fun parse(jp: JsonParser): WarnMessage {
            var warnCode = 0
            var title = ""
            var message = ""
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value

                    // valueAsInt coerces rather than failing: the numeric string "12" gives 12,
                    // 3.9 truncates to 3, and null or unparsable text gives 0.
                    when (fieldName) {
                        "warnCode" ->
                            warnCode = jp.valueAsInt
                        "title" ->
                            title = jp.getValueAsString("")
                        "message" ->
                            message = jp.getValueAsString("")
                        else -> {
                            e.a.a(fieldName, WarnMessage)
                        }
                    }
                    jp.skipChildren()
                }
            } else {
                jp.skipChildren()
                return getEmpty()
            }
            return WarnMessage(warnCode, title, message)
        }

        override fun serializeFields(t: WarnMessage, jg: JsonGenerator) {
            // Written as a number, so it reads back directly through valueAsInt.
            jg.writeNumberField("warnCode", t.warnCode)
            jg.writeStringField("title", t.title)
            jg.writeStringField("message", t.message)
        }
    }
}
