package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class ParkAwardBanner(val data: ParkAwardEntranceInfo?) : Serializable {
  companion object : ObjectParser<ParkAwardBanner>() {
    override val empty: ParkAwardBanner =
        ParkAwardBanner(null)

    /**
     * Missing or non-object input leaves data null through empty.
     */
    override fun parse(jp: JsonParser) = if ((jp.l()) != JsonToken.START_OBJECT) {
      jp.j()
      empty
    } else {
      var dataA: ParkAwardEntranceInfo? = null
      while (jp.f() != JsonToken.END_OBJECT) {
        val fieldName = jp.s()
        jp.f()
        when (fieldName) {
          "data" -> dataA = ParkAwardEntranceInfo.nullAdapter().parse(jp)
          else -> UnknownFieldHandler.INSTANCE.onUnknownField(fieldName, this)
        }
        jp.j()
      }
      ParkAwardBanner(
          data = dataA
      )
    }

    protected override fun serializeFields(t: ParkAwardBanner, jg: JsonGenerator) {
      // The key is omitted when data is null, so a parse of the output gives null again.
      if (t.data != null) {
        jg.a("data")
        ParkAwardEntranceInfo.serialize(t.data, jg, true)
      }
    }
  }
}
