/*
 * Wraps an optional ParkAwardEntranceInfo found under the JSON key "data". The companion reads it
 * through ParkAwardEntranceInfo.nullAdapter(), so the property may stay null, and writes it back
 * only when present.
 */
package com.zallerex.mobikeapp.data

import org.snailya.kotlinparsergenerator.f

import org.snailya.kotlinparsergenerator.e

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable

data class ParkAwardBanner(val data: ParkAwardEntranceInfo?) : Serializable {
  companion object : f<ParkAwardBanner>() {
    override fun getEmpty() = empty
    @JvmField val empty: ParkAwardBanner =
        ParkAwardBanner(null)

    override fun parse(jp: JsonParser) = if ((jp.currentToken) != JsonToken.START_OBJECT) {
      jp.skipChildren()
      // Non-object input, such as JSON null, gives empty, whose data is null.
      empty
    } else {
      var dataA: ParkAwardEntranceInfo? = null
      while (jp.nextToken() != JsonToken.END_OBJECT) {
        val fieldName = jp.currentName
        jp.nextToken()
        when (fieldName) {
          "data" -> dataA = ParkAwardEntranceInfo.nullAdapter().parse(jp)
          else -> e.a(fieldName, this)
        }
        jp.skipChildren()
      }
      ParkAwardBanner(
          data = dataA
      )
    }

    protected override fun serializeFields(t: ParkAwardBanner, jg: JsonGenerator) {
      // Leaving out the key for null keeps round trips consistent: parsing an object without
      // "data" leaves dataA null.
      if (t.data != null) {
        jg.writeFieldName("data")
        ParkAwardEntranceInfo.serialize(t.data, jg, true)
      }
    }
  }
}
