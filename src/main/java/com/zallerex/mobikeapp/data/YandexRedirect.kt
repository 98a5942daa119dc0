/*
 * Holds an image URL plus nested language and button objects, and converts them to and from JSON
 * with a Jackson streaming parser through a companion extending f. The parser must already sit on
 * the object's START_OBJECT when parse is called. Parsing walks the fields one by one and hands
 * "message" and "button" to the nested types' own parse, while serializeFields writes those same
 * three keys back.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken

import java.io.Serializable

import org.snailya.kotlinparsergenerator.f

data class YandexRedirect(
    val imageUrl: String,
    val yandexLanguage: YandexLanguage,
    val yandexButton: YandexButton
) : Serializable {

  companion object : f<YandexRedirect>() {
    private val emptyRedirect = YandexRedirect("", YandexLanguage.empty, YandexButton.empty)
    override fun getEmpty(): YandexRedirect
       = emptyRedirect

    override fun parse(jp: JsonParser): YandexRedirect {
      // Any value other than an object is skipped whole and yields the shared empty redirect.
      if (jp.currentToken != JsonToken.START_OBJECT) {
        jp.skipChildren()
        return empty
      }

      var imageUrl = ""
      var yandexRedirectLanguage: YandexLanguage = YandexLanguage.empty
      var yandexRedirectButton: YandexButton = YandexButton.empty
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val key = jp.currentName
        // Moves from the field name to its value before the value is read.
        jp.nextToken()
        when (key) {
          "imageUrl" -> imageUrl = jp.getValueAsString("")
          "button" -> yandexRedirectButton = YandexButton.parse(jp)
          "message" -> yandexRedirectLanguage = YandexLanguage.parse(jp)
          else -> e.a(key, YandexRedirect)
        }
        // For an unhandled key whose value is an object or array, this moves past the whole value,
        // so the next nextToken lands on the following field name; a scalar value is left as is.
        jp.skipChildren()
      }

      return YandexRedirect(imageUrl, yandexRedirectLanguage, yandexRedirectButton)
    }

    override fun serializeFields(t: YandexRedirect, jg: JsonGenerator) {
      jg.writeStringField("imageUrl", t.imageUrl)
      // The JSON key "message" maps to yandexLanguage, matching what parse reads.
      jg.writeFieldName("message")
      YandexLanguage.serialize(t.yandexLanguage, jg, true)
      jg.writeFieldName("button")
      YandexButton.serialize(t.yandexButton, jg, true)
    }
  }
}
