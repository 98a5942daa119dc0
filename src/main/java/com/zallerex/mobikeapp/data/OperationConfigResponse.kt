package com.zallerex.mobikeapp.data

import com.fasterxml.jackson.core.JsonGenerator
import com.fasterxml.jackson.core.JsonParser
import com.fasterxml.jackson.core.JsonToken
import java.io.Serializable
import org.snailya.kotlinparsergenerator.ObjectParser
import org.snailya.kotlinparsergenerator.UnknownFieldHandler

data class OperationConfigResponse(val data: OperationConfig) : Serializable {
  companion object : ObjectParser<OperationConfigResponse>() {
    override val empty: OperationConfigResponse =
        OperationConfigResponse(OperationConfig.empty)

    /**
     * Anything other than an object is skipped and yields empty, so a null or array payload never
     * throws here.
     */
    override fun parse(jp: JsonParser) = if ((jp.l()) != JsonToken.START_OBJECT) {
      jp.j()
      empty
    } else {
      var dataA: OperationConfig = OperationConfig.empty
      while (jp.f() != JsonToken.END_OBJECT) {
        val fieldName = jp.s()
        jp.f()
        when (fieldName) {
          "object" -> dataA = OperationConfig.parse(jp)
          else -> UnknownFieldHandler.INSTANCE.onUnknownField(fieldName, this)
        }
        // Called after every field so a half-read value never leaves the parser inside it.
        jp.j()
      }
      OperationConfigResponse(
          data = dataA
      )
    }

    protected override fun serializeFields(t: OperationConfigResponse, jg: JsonGenerator) {
      jg.a("object")
      OperationConfig.serialize(t.data, jg, true)
    }
  }
}
