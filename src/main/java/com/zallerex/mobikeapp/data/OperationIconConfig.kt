package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class OperationIconConfig(val icon: String?) : Serializable {
  companion object : ObjectParser<OperationIconConfig>() {
    override val empty: OperationIconConfig =
        OperationIconConfig(null)

    /**
     * A non-object token, such as null, gives an icon of null rather than an error.
     */
    override fun parse(jp: JsonParser) = if ((jp.l()) != JsonToken.START_OBJECT) {
      jp.j()
      empty
    } else {
      var iconA: String? = null
      while (jp.f() != JsonToken.END_OBJECT) {
        val fieldName = jp.s()
        jp.f()
        when (fieldName) {
          "singleclusterurl" -> iconA = nullOrNonEmptyString.parse(jp)
          else -> UnknownFieldHandler.INSTANCE.onUnknownField(fieldName, this)
        }
        jp.j()
      }
      OperationIconConfig(
          icon = iconA
      )
    }

    protected override fun serializeFields(t: OperationIconConfig, jg: JsonGenerator) {
      jg.a("singleclusterurl")
      // Written even when icon is null, unlike the optional data field in ParkAwardBanner.
      nullOrNonEmptyString.serialize(t.icon, jg, true)
    }
  }
}
