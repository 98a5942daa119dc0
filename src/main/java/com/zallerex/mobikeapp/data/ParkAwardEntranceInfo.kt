package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class ParkAwardEntranceInfo(val icon: String?, val content: String) : Serializable {
  companion object : ObjectParser<ParkAwardEntranceInfo>() {
    /**
     * Empty keeps content non-null as "", so callers need no null check on it.
     */
    override val empty: ParkAwardEntranceInfo =
        ParkAwardEntranceInfo(null, "")

    override fun parse(jp: JsonParser) = if ((jp.l()) != JsonToken.START_OBJECT) {
      jp.j()
      empty
    } else {
      var iconA: String? = null
      var contentA: String = ""
      while (jp.f() != JsonToken.END_OBJECT) {
        val fieldName = jp.s()
        jp.f()
        when (fieldName) {
          "icon" -> iconA = nullOrNonEmptyString.parse(jp)
          "content" -> contentA = jp.getValueAsString("")
          else -> UnknownFieldHandler.INSTANCE.onUnknownField(fieldName, this)
        }
        jp.j()
      }
      ParkAwardEntranceInfo(
          icon = iconA,
          content = contentA
      )
    }

    protected override fun serializeFields(t: ParkAwardEntranceInfo, jg: JsonGenerator) {
      jg.a("icon")
      nullOrNonEmptyString.serialize(t.icon, jg, true)
      // Content is always written, even when it is "".
      jg.writeStringField("content", t.content)
    }
  }
}
