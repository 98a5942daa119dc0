/*
 * Reads and writes the lock state with Jackson's streaming API through the companion. The parser
 * walks one object field by field, and missing fields keep their defaults. Anything that is not an
 * object yields the shared empty value.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

/**
 * The lock's state after an unlock request: status 1 is unlocked, 3 is unlocked with the lock
 * stuck; message is the server's text, empty when none was sent.
 */
data class LockStatusInfo(
    @JvmField val status: Int,
    @JvmField val message: String
) : Serializable {

    /**
     * For example, status 3 is unlocked, and the empty value's 0 is not.
     */
    val isUnlocked: Boolean
        get() = status == 1 || status == 3

    companion object : f<LockStatusInfo>() {
        override fun getEmpty() = empty
        @JvmField val empty = LockStatusInfo(0, "")

        override fun parse(jp: JsonParser): LockStatusInfo {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }
            var status = 0
            var message = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                // Moves onto the field's value, which each branch reads from.
                jp.nextToken()
                when (fieldName) {
                    "status" -> status = jp.valueAsInt
                    "message" -> message = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // A nested object or array under any field is skipped whole, so the next token is
                // always a field name or the closing brace.
                jp.skipChildren()
            }
            return LockStatusInfo(status, message)
        }

        override fun serializeFields(t: LockStatusInfo, jg: JsonGenerator) {
            jg.writeNumberField("status", t.status)
            jg.writeStringField("message", t.message)
        }
    }
}
