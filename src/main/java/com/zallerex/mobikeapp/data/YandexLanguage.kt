package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class YandexLanguage(val en: String, val ru: String) : Serializable {
    companion object Companion : f<YandexLanguage>() {
        /**
         * Both strings default to "", and this one shared instance is returned for any non-object
         * input.
         */
        private val empty = YandexLanguage("", "")

        override fun getEmpty(): YandexLanguage {
            return empty
        }

        override fun parse(jp: JsonParser): YandexLanguage {
            var en = ""
            var ru = ""
            // Only an object is read. Any other token returns the empty instance, so an empty
            // language has en and ru both "".
            if (jp.l() === JsonToken.START_OBJECT) {
                while (jp.f() != JsonToken.END_OBJECT) {
                    val fieldName = jp.s()
                    jp.f() // move to value
                    // Only "en" and "ru" are stored, and keys for any other language are passed to
                    // the else branch. Adding a language means adding a property, a branch here
                    // and a line in serializeFields.
                    when (fieldName) {
                        "en" ->
                            en = jp.getValueAsString("")
                        "ru" ->
                            ru = jp.getValueAsString("")
                        else -> {
                            e.a.a(fieldName, YandexLanguage)
                        }
                    }
                    jp.j()
                }
            } else {
                jp.j()
                return getEmpty()
            }
            // A missing key keeps "", for example {"en":"Go"} gives YandexLanguage("Go", "").
            return YandexLanguage(en, ru)
        }

        override fun serializeFields(t: YandexLanguage, jg: JsonGenerator) {
            // The keys must match the branches in parse for a serialized value to read back the
            // same.
            jg.a("en", t.en)
            jg.a("ru", t.ru)
        }
    }
}
