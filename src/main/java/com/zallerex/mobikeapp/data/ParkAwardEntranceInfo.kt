/*
 * Holds an optional icon and a required text content, parsed from and written to a JSON object
 * with keys "icon" and "content". Other keys are passed to e.a and their nested values skipped;
 * missing keys leave null and the empty string.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ParkAwardEntranceInfo(val icon: String?, val content: String) : Serializable {
  companion object : f<ParkAwardEntranceInfo>() {
    override fun getEmpty() = empty
    @JvmField val empty: ParkAwardEntranceInfo =
        ParkAwardEntranceInfo(null, "")

    override fun parse(jp: JsonParser) = if ((jp.currentToken) != JsonToken.START_OBJECT) {
      jp.skipChildren()
      empty
    } else {
      var iconA: String? = null
      // content stays "" when the key is absent; getValueAsString("") also gives "" for JSON null
      // or an object value.
      var contentA: String = ""
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "icon" -> iconA = nullOrNonEmptyString.parse(jp)
          "content" -> contentA = jp.getValueAsString("")
          else -> e.a(fieldName, this)
        }
        jp.skipChildren()
      }
      ParkAwardEntranceInfo(
          icon = iconA,
          content = contentA
      )
    }

    protected override fun serializeFields(t: ParkAwardEntranceInfo, jg: JsonGenerator) {
      // The icon key is always written, null or not.
      jg.writeFieldName("icon")
      nullOrNonEmptyString.serialize(t.icon, jg, true)
      jg.writeStringField("content", t.content)
    }
  }
}
