/*
 * Pairs a deeplink string with an English/Russian text pair, stored as yandexLanguage but sent
 * under the JSON key "title". Parsing hands the "title" value to YandexLanguage's companion.
 * Serializing writes that key name and then passes the nested object to the same companion, so
 * both directions agree on the key.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class YandexButton(val deeplink: String, val yandexLanguage: YandexLanguage) : Serializable {
    companion object Companion : f<YandexButton>() {
        @JvmField val empty = YandexButton("", YandexLanguage.getEmpty())

        override fun getEmpty(): YandexButton {
            return empty
        }

        override fun parse(jp: JsonParser): YandexButton {
            var deeplink = ""
            // Stays the shared empty YandexLanguage if "title" is missing or is not an object,
            // because YandexLanguage.parse returns its empty instance for non-object values.
            var yandexLanguage = YandexLanguage.getEmpty()
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value
                    when (fieldName) {
                        "deeplink" ->
                            deeplink = jp.getValueAsString("")
                        "title" ->
                            yandexLanguage = YandexLanguage.parse(jp)
                        else -> {
                            e.a.a(fieldName, YandexButton)
                        }
                    }
                    // For "title" the nested parse ends on the inner END_OBJECT, so this is a
                    // no-op. For an unknown key holding an object or array, it skips past the
                    // whole value.
                    jp.skipChildren()
                }
            } else {
                jp.skipChildren()
                return getEmpty()
            }
            return YandexButton(deeplink, yandexLanguage)
        }

        override fun serializeFields(t: YandexButton, jg: JsonGenerator) {
            jg.writeStringField("deeplink", t.deeplink)
            // The name must be written first, because the following serialize call provides the
            // value the generator now expects.
            jg.writeFieldName("title")
            YandexLanguage.serialize(t.yandexLanguage, jg, true)
        }
    }
}
