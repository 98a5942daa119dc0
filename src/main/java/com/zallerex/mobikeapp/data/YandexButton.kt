package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.e
import org.snailya.kotlinparsergenerator.f

data class YandexButton(val deeplink: String, val yandexLanguage: YandexLanguage) : Serializable {
    companion object Companion : f<YandexButton>() {
        /**
         * The nested default is the shared empty YandexLanguage, so an empty button holds no nulls
         * at any depth.
         */
        private val empty = YandexButton("", YandexLanguage.getEmpty())

        override fun getEmpty(): YandexButton {
            return empty
        }

        override fun parse(jp: JsonParser): YandexButton {
            var deeplink = ""
            var yandexLanguage = YandexLanguage.getEmpty()
            if (jp.l() === JsonToken.START_OBJECT) {
                while (jp.f() != JsonToken.END_OBJECT) {
                    val fieldName = jp.s()
                    jp.f() // move to value
                    // The JSON key "title" fills the property yandexLanguage. The key and the
                    // property name differ on purpose and must stay paired with serializeFields.
                    when (fieldName) {
                        "deeplink" ->
                            deeplink = jp.getValueAsString("")
                        "title" ->
                            yandexLanguage = YandexLanguage.parse(jp)
                        else -> {
                            e.a.a(fieldName, YandexButton)
                        }
                    }
                    jp.j()
                }
            } else {
                jp.j()
                return getEmpty()
            }
            return YandexButton(deeplink, yandexLanguage)
        }

        override fun serializeFields(t: YandexButton, jg: JsonGenerator) {
            jg.a("deeplink", t.deeplink)
            // The key is "title", not "yandexLanguage", so that the output mirrors what parse
            // expects.
            jg.a("title")
            YandexLanguage.serialize(t.yandexLanguage, jg, true)
        }
    }
}
