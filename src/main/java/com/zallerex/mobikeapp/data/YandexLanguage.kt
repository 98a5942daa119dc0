/*
 * Holds one text in two language variants, en and ru, read from and written to JSON keys of the
 * same names. YandexButton embeds it under "title". Its parse returns the shared blank instance
 * whenever the current token is not an object.
 */
package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class YandexLanguage(val en: String, val ru: String) : Serializable {
    companion object Companion : f<YandexLanguage>() {
        @JvmField val empty = YandexLanguage("", "")

        override fun getEmpty(): YandexLanguage {
            return empty
        }

        override fun parse(jp: JsonParser): YandexLanguage {
            var en = ""
            var ru = ""
            if (jp.currentToken === JsonToken.START_OBJECT) {
                while (jp.nextToken() != JsonToken.END_OBJECT) {
                    val fieldName = jp.currentName
                    jp.nextToken() // move to value
                    // Either language may be absent and then stays "", so an object with only "en"
                    // yields ru = "". A null value also gives "".
                    when (fieldName) {
                        "en" ->
                            en = jp.getValueAsString("")
                        "ru" ->
                            ru = jp.getValueAsString("")
                        else -> {
                            e.a.a(fieldName, YandexLanguage)
                        }
                    }
                    jp.skipChildren()
                }
            } else {
                // This matters when "title" holds an array: its elements are consumed, so
                // YandexButton's loop continues at the next key.
                jp.skipChildren()
                return getEmpty()
            }
            return YandexLanguage(en, ru)
        }

        override fun serializeFields(t: YandexLanguage, jg: JsonGenerator) {
            // Both keys are written even when blank, so output always carries en and ru.
            jg.writeStringField("en", t.en)
            jg.writeStringField("ru", t.ru)
        }
    }
}
