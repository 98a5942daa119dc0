/*
 * Holds the five text fields of a forced-lock warning and converts them to and from a flat JSON
 * object. Every field starts as "" and stays so if its key is absent, so parse never yields null
 * strings. serializeFields always writes all five keys, which turns a missing key on input into an
 * explicit "" on output.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ForceLockWarn (
    val buttonLabel: String,
    val buttonUrl: String,
    val content: String,
    val title: String,
    val userType: String
) : Serializable {
    companion object : f<ForceLockWarn>() {
        override fun getEmpty() = empty
        @JvmField val empty: ForceLockWarn = ForceLockWarn("", "", "", "", "")

        override fun parse(jp: JsonParser): ForceLockWarn {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var buttonLabel: String = ""
            var buttonUrl: String = ""
            var content: String = ""
            var title: String = ""
            var userType: String = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "buttonLabel" -> buttonLabel = (jp.getValueAsString(""))
                    "buttonUrl" -> buttonUrl = (jp.getValueAsString(""))
                    "content" -> content = (jp.getValueAsString(""))
                    "title" -> title = (jp.getValueAsString(""))
                    "userType" -> userType = (jp.getValueAsString(""))
                    else -> e.a(fieldName, this)
                }
                jp.skipChildren()
            }
            return ForceLockWarn(
                buttonLabel = buttonLabel,
                buttonUrl = buttonUrl,
                content = content,
                title = title,
                userType = userType
            )
        }

        override fun serializeFields(t: ForceLockWarn, jg: JsonGenerator) {
            jg.writeStringField("buttonLabel", t.buttonLabel)
            jg.writeStringField("buttonUrl", t.buttonUrl)
            jg.writeStringField("content", t.content)
            jg.writeStringField("title", t.title)
            jg.writeStringField("userType", t.userType)
        }
    }
}
