/*
 * Carries two photo tokens, read from and written to JSON under id_photo_1_token and
 * id_photo_2_token rather than the property names. parse and serializeFields each hold this
 * mapping. Renaming a property leaves the JSON keys unchanged, but changing a key string must be
 * done in both methods.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class ManualVerifyInfo(val token1: String, val token2: String) : Serializable {

    companion object : f<ManualVerifyInfo>() {
        @JvmField val empty = ManualVerifyInfo("", "")

        override fun parse(jp: JsonParser): ManualVerifyInfo {
            // The whole parse is a single if-expression. Non-object input, after skipping any
            // array, yields the shared empty instance.
            return if (jp.currentToken != JsonToken.START_OBJECT) {
                jp.skipChildren()
                getEmpty()
            } else {
                var token1: String = ""
                var token2 = ""
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken()
                    when (fieldName) {
                        "id_photo_1_token" -> {
                            token1 = jp.getValueAsString("")
                        }
                        "id_photo_2_token" -> {
                            token2 = jp.getValueAsString("")
                        }
                        // unrecognized field
                        else -> e.a(fieldName, ManualVerifyInfo)
                    }
                    // Skips any object or array value, including one under an unknown key, before
                    // the loop reads the next field name.
                    jp.skipChildren()
                }
                ManualVerifyInfo(token1, token2)
            }
        }

        override fun getEmpty(): ManualVerifyInfo {
            return empty
        }

        override fun serializeFields(t: ManualVerifyInfo, jg: JsonGenerator) {
            jg.writeStringField("id_photo_1_token", t.token1)
            jg.writeStringField("id_photo_2_token", t.token2)
        }
    }
}
