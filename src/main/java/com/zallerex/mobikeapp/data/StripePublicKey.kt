/*
 * Maps a JSON object with an integer "code" and a string "data" to StripePublicKey and back.
 * Non-object input or missing keys fall back to code 0 and an empty string, the same values as
 * empty.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.IOException
import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class StripePublicKey(
        @JvmField val code: Int,
        @JvmField val data: String
): Serializable {
    companion object : f<StripePublicKey>() {
        override fun getEmpty() = empty
        @JvmField val empty: StripePublicKey = StripePublicKey(0, "")

        @Throws(IOException::class)
        override fun parse(jp: JsonParser): StripePublicKey {
            if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                return empty
            }

            var code: Int = 0
            var data: String = ""
            while (jp.nextToken() != JsonToken.END_OBJECT) {
                val fieldName = jp.currentName
                jp.nextToken()
                when (fieldName) {
                    "code" -> code = jp.intValue
                    "data" -> data = jp.getValueAsString("")
                    else -> e.a(fieldName, this)
                }
                // Skips a nested object or array under an unknown key, so parsing resumes at the
                // next field.
                jp.skipChildren()
            }
            return StripePublicKey(code, data)
        }

        @Throws(IOException::class)
        override fun serializeFields(t: StripePublicKey, jg: JsonGenerator) {
            jg.writeNumberField("code", t.code)
            jg.writeStringField("data", t.data)
        }
    }
}
