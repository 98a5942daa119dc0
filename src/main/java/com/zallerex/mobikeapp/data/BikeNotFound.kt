/*
 * Reads and writes a single-flag reply object. Non-object input gives the shared empty instance
 * with reply false, and a missing key also leaves reply false.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f
import java.io.Serializable

data class BikeNotFound(
    val reply: Boolean
) : Serializable {

    companion object : f<BikeNotFound>() {
        @JvmField val empty = BikeNotFound(false)
        override fun getEmpty(): BikeNotFound = empty

        override fun parse(jp: JsonParser): BikeNotFound {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return getEmpty()
            }

            var reply = false

            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                // valueAsBoolean yields false for a value it cannot treat as a boolean, such as
                // null.
                when (fieldName) {
                    "reply" -> reply = jp.valueAsBoolean
                    else -> e.a(fieldName, this)
                }
                // Skips any object or array left under an unhandled key. A scalar needs no
                // skipping.
                jp.skipChildren()
            }
            return BikeNotFound(
                reply,
            )
        }

        override fun serializeFields(t: BikeNotFound, jg: JsonGenerator) {
            jg.writeBooleanField("reply", t.reply)
        }
    }
}
